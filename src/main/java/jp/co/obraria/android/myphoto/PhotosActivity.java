/*
 * Shows the files in the app's private files directory as a grid of 80-by-80 thumbnails in reverse
 * file-name order, with a label naming the selected or clicked file. ImageAdapter lists and sorts
 * the files, then decodes bitmaps in three ways: a first batch at construction, the rest on a
 * background thread, and any still missing on demand in getView, all through one synchronized
 * method. A click plays an animation and, when it ends, opens PhotoDetailActivity for that file
 * name. When that screen returns with Util.updatePhotoFlag set, the grid is rebuilt from the
 * directory, or a no-photo message replaces it if the directory is empty. alreadySelectFlag allows
 * one click per visit and is cleared in onStart.
 */
package jp.co.obraria.android.myphoto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class PhotosActivity
	extends Activity
	implements AdapterView.OnItemClickListener {

	private Resources resources;
	private TextView photoLabel;
	private Animation selectAnimation;
    /**
     * After the first click, further clicks are ignored until onStart runs again, so only one
     * animation and one detail screen start per visit.
     */
    private boolean alreadySelectFlag = false;
    private GridView grid = null;
    // 初回表示時に一度だけラベルを描画するためのフラグ
    private boolean firstFlag = true;
    /**
     * Replaced by a fresh adapter on each refresh in onActivityResult.
     */
    private ImageAdapter imageadapter;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();

        // list() returns null if the directory cannot be read; null and empty both give the
        // no-photo text instead of the grid.
        String[] filelist = getFilesDir().list();
        if (filelist != null && filelist.length > 0){
			setContentView(R.layout.photos);
			grid = (GridView)findViewById(R.id.grid_photos);
			imageadapter = new ImageAdapter(this);
	        grid.setAdapter(imageadapter);
			grid.setOnItemClickListener(this);
			// False here, so even the first selection plays its animation and sound.
			grid.setOnItemSelectedListener(new GridSelectedListener(false));
			grid.requestFocus();
        } else {
        	TextView text = new TextView(this);
        	text.setText(Util.getResId(R.string.txt_no_photo));
        	setContentView(text);
        }
        photoLabel = (TextView)findViewById(R.id.txt_photo_label);
    }

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		Util.initBGM(this);
		// Cleared here so a click works again after returning from the detail screen.
		alreadySelectFlag = false;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		Util.initBGM(this);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		Util.chkStopBGM();
	}

	/**
	 * 機能 : バックキーやメニューキーが押された場合に呼び出される
	 * 引数 : keyCode 押されたキーの種類。
	 *        event  キーイベントの詳細を表す
	 * 説明   : onKeyDownをオーバーライド
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base class handles the key first and its result is returned unchanged.
        boolean retFlag = super.onKeyDown(keyCode, event);
        
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
			Util.onStopFlag = Util.ON_STOP_FLAG_BACK;
            break;
        default:
            break;
        }
        return retFlag;
    }

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Util.REQUEST_PHOTO_DETAIL:
			// The grid is rebuilt only when Util.updatePhotoFlag is true; the flag is reset first
			// so a later return does not rebuild again.
			if(Util.updatePhotoFlag) {
				Util.updatePhotoFlag = false;//フラグを元に戻す
				String[] filelist = getFilesDir().list();
		        if (filelist != null && filelist.length > 0){
			        // The new listener ignores its first selection event, so no sound or animation
			        // plays for it and the label set below stays.
			        grid.setOnItemSelectedListener(new GridSelectedListener(true));//写真切り替え時１度だけ選択を無視
					imageadapter = new ImageAdapter(this);
			        grid.setAdapter(imageadapter);
					// The label names images[0], the first file in reverse name order, because
					// getView sets the label itself only on its first draw.
					photoLabel.setText(resources.getString(Util.getResId(R.string.txt_photo_label))+imageadapter.images[0].getName());
		        } else {
		        	TextView text = new TextView(this);
		        	text.setText(Util.getResId(R.string.txt_no_photo));
		        	setContentView(text);
		        }
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!alreadySelectFlag) {
			alreadySelectFlag = true;
			// The view's tag is the file name that getView stored.
			photoLabel.setText(resources.getString(Util.getResId(R.string.txt_photo_label))
					+view.getTag());
			MyListener listener = new MyListener((String)view.getTag());
			//クリックアニメーション＆遷移先へ
			Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button);
			buttonAnimation.setAnimationListener(listener);
			view.startAnimation(buttonAnimation);
            
			Util.playButtonSound();

			Log.d(Util.LOG_TAG, "PhotosActivity onClick."+view.getTag());
		}
	}

	//---------------------------------
	// ファイル名逆順ソート用
	//---------------------------------
 	class FileComparator implements Comparator<File> {
		public int compare(File object1, File object2) {
	 			String name1 = object1.getName();
	 			String name2 = object2.getName();
	 		// Negating compareTo reverses the order, e.g. "b.jpg" sorts before "a.jpg".
	 		return name1.compareTo(name2)*-1;
		}
	}
 	
	//---------------------------------
	// グリッドアイテムの選択用リスナー
	//---------------------------------
	class GridSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * When true, the first onItemSelected call only clears the flag; later calls update the
		 * label and play the animation and sound.
		 */
		private boolean firstSilentFlag;
		public GridSelectedListener(boolean firstSilentFlag) {
			this.firstSilentFlag = firstSilentFlag;
		}
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long arg3) {
			try {
	        	if(firstSilentFlag) {//1回目だけ無視
	        		firstSilentFlag = false;
				} else {
		    		photoLabel.setText(resources.getString(Util.getResId(R.string.txt_photo_label))
		    				+view.getTag());
					//選択時のアニメーション
					if(selectAnimation == null) {
						// Loaded on first use and reused for later selections.
						selectAnimation = AnimationUtils.loadAnimation(PhotosActivity.this, R.anim.select_image);
					}
					view.startAnimation(selectAnimation);
					Util.playSelectSound(true);
				}
			} catch (Exception e) {
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			//Do nothing;
		}
	}

	//---------------------------------
	// ClickアニメのAnimationListener
	//---------------------------------
 	class MyListener implements Animation.AnimationListener{
 		private String fileName;
 		public MyListener(String fileName) {
 			this.fileName = fileName;
 		}

		@Override
		public void onAnimationEnd(Animation animation) {    //アニメーションが終わってから呼ばれる
			// Recorded before PhotoDetailActivity starts; the request code brings its return to
			// onActivityResult.
			Util.onStopFlag = Util.ON_STOP_FLAG_NEXT;

			Intent intent = new Intent();
			intent.setComponent(new ComponentName(PhotosActivity.this, PhotoDetailActivity.class));
			intent.putExtra(Util.EXTRA_FILE_NAME, fileName);
			startActivityForResult(intent, Util.REQUEST_PHOTO_DETAIL);

		}
		@Override
		public void onAnimationRepeat(Animation animation) { //アニメーションの繰り返し中に呼ばれる(Animationで繰り返しをセットしたとき)
		}
		@Override
		public void onAnimationStart(Animation animation) {  //アニメーションの開始時に呼ばれる
		}
	}

	//---------------------------------
	// ImageAdapater
	//---------------------------------
	public class ImageAdapter
		extends BaseAdapter {

		private Context mContext;
		private File[] images;
		/**
		 * bitmaps[i] belongs to images[i]; null means not decoded yet, or the file could not be
		 * opened or read.
		 */
		private Bitmap[] bitmaps;
		private BitmapFactory.Options opt;

		public ImageAdapter(Context c) {
	        mContext = c;

	        // ソート
	        File[] temp = getFilesDir().listFiles();
	        // Sorted before the bitmaps array is sized, so indexes in both arrays name the same
	        // file.
	        Arrays.sort(temp, new FileComparator());
	        images = temp;
	        bitmaps = new Bitmap[images.length];

	        //BitmapFactory用のオプションを設定。高速化のため、サイズも4を指定。
			opt = new BitmapFactory.Options();
			// One 16000-byte scratch buffer serves every decode through opt, which is why
			// initBitmap is synchronized.
			opt.inTempStorage = new byte[16000];//BitmapFactoryの処理用バッファ
			// An inSampleSize above 1 decodes a reduced image, e.g. 4 keeps a quarter of each
			// side, 1/16 of the pixels.
			opt.inSampleSize = Util.IN_SAMPLE_SIZE;
			//先頭15件を先に読み込む
			for (int i = 0; i < images.length && i < Util.INIT_PHOTOS_INDEX; i++) {
				initBitmap(i);
			}

			// 残りの画像の設定を並行して行う
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// Slots already decoded, by the constructor or by getView, are skipped.
					for (int i = 16; i < images.length; i++) {
						if (bitmaps[i] == null) {
							initBitmap(i);
						}
					}
				}
			});
			t.start();
		}

		/**
		 * Synchronized on the adapter so the UI thread and the background thread never decode at
		 * the same time with the shared opt and buffer.
		 */
		private synchronized void initBitmap(int position) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(images[position]);
				bitmaps[position] = BitmapFactory.decodeStream(fis, null, opt);

				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			// Zero when there is no file list.
			return images != null ? images.length : 0;
		}

		@Override
		public Object getItem(int position) {
	        // Returns the position itself; items are addressed only by index.
	        return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        ImageView imageView;
	        // New views are 80x80 and center-cropped; recycled views keep those settings.
	        if (convertView == null) {
	            imageView = new ImageView(mContext);
	            imageView.setLayoutParams(new GridView.LayoutParams(80, 80));
	            imageView.setAdjustViewBounds(false); // 画像幅を調整しない
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
                imageView = (ImageView)convertView;
	        }
	
			// A slot not yet decoded is decoded here on the UI thread, which waits on the lock if
			// the background thread is decoding.
			if(bitmaps[position] == null) {
				initBitmap(position);
			}
			imageView.setImageBitmap(bitmaps[position]);
			// The tag holds the file name that the label, the click listener and the detail screen
			// use.
			imageView.setTag(images[position].getName());

			// firstFlag lets the label show the first file only on the first draw of position 0.
			if(position == 0 && firstFlag) {//初回１度だけラベルを描画
				firstFlag = false;
				photoLabel.setText(resources.getString(Util.getResId(R.string.txt_photo_label))+images[position].getName());
			}
	
			return imageView;
	    }
	}
}
