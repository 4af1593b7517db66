/*
 * Shows a list of saved image paths as swipeable, zoomable pages and lets the user share or delete
 * the page on screen. onCreate copies the static path list held by MyCreationActivity into its own
 * list, hands it to the inline pager adapter and opens the page whose index came in the "id"
 * extra. A page-change listener keeps the position field in step with the visible page, and the
 * share buttons and the delete menu action both read that field. Back navigation opens one of two
 * screens, chosen by the "isFromMain" extra.
 */
package com.evnonex.beautyeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
import com.qcamera.photolab.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CreationViewerActivity extends AppCompatActivity implements View.OnClickListener{
    ViewPager pager;
	/**
	 * This activity's own copy of the paths, filled in onCreate. Deleting removes entries here,
	 * not from the static list in MyCreationActivity.
	 */
	ArrayList<String> imagePaths;
	CreationListAdapter adapter;
    /**
     * Index of the page on screen: it starts from the "id" extra, onPageSelected updates it, and
     * the share and delete actions read it.
     */
    int position=0;
    private Toolbar toolbar;
	private ImageView facebookButton;
	private ImageView whatsAppButton;
	private ImageView instagramButton;
	private ImageView moreButton;
	/**
	 * Picks the screen onBackPressed returns to.
	 */
	boolean fromMain;
	/**
	 * Holds the file picked for deletion so its path can still be given to the media scanner after
	 * it is deleted.
	 */
	File currentFile;
	/**
	 * Builds one page view per path on demand. The page count is the list size, so imagePaths must
	 * be filled before this adapter is set on the pager.
	 */
	PagerAdapter pagerAdapter=new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough here.
			return view==object;
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view= LayoutInflater.from(CreationViewerActivity.this).inflate(R.layout.photo, null);
			// The tag stores the page's file path on its view.
			view.setTag(imagePaths.get(position));
			((ViewPager) container).addView(view);

			final ImageViewTouch imageView=(ImageViewTouch)view.findViewById(R.id.photo);
			imageView.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);	
			RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(CreationViewerActivity.this).load(imagePaths.get(position));
			RequestManager requestManager = Glide.with(CreationViewerActivity.this);
			// the loading drawable is shown as a thumbnail until the image is ready
			request.thumbnail(requestManager.load(R.drawable.loading)).into(imageView);
			return  view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key object is the page view, so it is removed directly.
			container.removeView((View) object);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_pager);

		AdView adView=(AdView)findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		this.toolbar = (Toolbar)findViewById(R.id.toolbar_viewPager);
		adapter=new CreationListAdapter(CreationViewerActivity.this, MyCreationActivity.imagePaths);
		this.pager = (ViewPager) findViewById(R.id.pager);

		this.facebookButton=(ImageView)findViewById(R.id.imgFbShare);
		this.whatsAppButton=(ImageView)findViewById(R.id.imgWhatsAppShare);
		this.instagramButton=(ImageView)findViewById(R.id.imgInstashare);
		this.moreButton=(ImageView)findViewById(R.id.imgMoreShare);

		// The page to open first; it is applied by setCurrentItem after the adapter is set.
		position=getIntent().getExtras().getInt("id");
		fromMain=getIntent().getBooleanExtra("isFromMain", false);
		imagePaths = new ArrayList<String>();
		if(fromMain){
			for (int i=0;i<MyCreationActivity.imagePaths.size();i++) {
				imagePaths.add(MyCreationActivity.imagePaths.get(i));
			}
		}else{
			for (int i=0;i<MyCreationActivity.imagePaths.size();i++) {
				imagePaths.add(MyCreationActivity.imagePaths.get(i));
			}
		}
		// Keeps up to two pages on each side of the current one inflated, so nearby swipes do not
		// reload from disk.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(this.pagerAdapter);
		pager.setCurrentItem(position);

		toolbar.setTitle("Share Image");
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
		setSupportActionBar(toolbar);

		facebookButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		whatsAppButton.setOnClickListener(this);
		// Without this listener, position would stay at the starting page and share or delete
		// would act on the wrong image.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				CreationViewerActivity.this.position=position;
			}
		});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	/**
	 * Asks PackageManager for the package's info; a NameNotFoundException means the package is not
	 * present.
	 */
	private static boolean isAppInstalled(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	/**
	 * Sends the current image and a promo text to one given app through an ACTION_SEND chooser, or
	 * shows a toast naming the app if that package is missing.
	 */
	private void shareImageTo(String packageName, String appName){
		String mSubject = getResources().getString(R.string.app_name);
		Intent mIntent = new Intent(Intent.ACTION_SEND);
		mIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
		mIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Try it NOW! https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
		// Pulls an out-of-range position back onto the last page, e.g. with 3 paths, position 3
		// becomes 2.
		if(imagePaths.size()==position)
			position=position-1;
		Uri uri;
		  // Up to API 19 a plain file URI is shared; on newer versions FileProvider issues a
		  // content URI under the authority "<package>.provider", which must match a provider
		  // declared for this app.
		  if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			  uri = Uri.fromFile(new File(imagePaths.get(position)));
		  else
			  uri = FileProvider.getUriForFile(CreationViewerActivity.this, CreationViewerActivity.this.getApplicationContext()
					  .getPackageName() + ".provider", new File(imagePaths.get(position)));
		mIntent.setType("image/jpg");
		mIntent.putExtra(Intent.EXTRA_STREAM, uri);

		if (isAppInstalled(packageName, this)) {
			// Setting the package limits the chooser to that one app.
			mIntent.setPackage(packageName);
			startActivity(Intent.createChooser(mIntent, "Share Image"));
		} else {
			Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onClick(View v) {
		// Three buttons map to a fixed package id and display name for shareImageTo. The fourth
		// builds the same intent with no package set, so the chooser lists every app that accepts
		// it.
		String pkgName = "";
		String appName = "";
		switch (v.getId()) {
		case R.id.imgWhatsAppShare:
			pkgName = "com.whatsapp";
			appName = "Whatsapp";
			shareImageTo(pkgName,appName);
			break;
		case R.id.imgFbShare:
			pkgName = "com.facebook.katana";
			appName = "Facebook";
			shareImageTo(pkgName,appName);
			break;
		case R.id.imgInstashare:
			pkgName = "com.instagram.android";
			appName = "Instagram";
			shareImageTo(pkgName,appName);
			break;
		case R.id.imgMoreShare:
			if(imagePaths.size()==position)
				position--;
			String mSubject = getResources().getString(R.string.app_name);
			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
			mIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Try it NOW! https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
			Uri uri;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
				uri = Uri.fromFile(new File(imagePaths.get(position)));
			else
				uri = FileProvider.getUriForFile(CreationViewerActivity.this,
						CreationViewerActivity.this.getApplicationContext()
								.getPackageName() + ".provider", new File(imagePaths.get(position)));
			mIntent.setType("image/jpg");
			mIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(mIntent, "Share Image"));
			break;
		}

	}
	/**
	 * Starts the chosen screen and finishes this one rather than returning to whatever is below it
	 * on the back stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent;
		if(fromMain){
			intent =new Intent(CreationViewerActivity.this,SelfiCamera.class);
		}else{
			intent =new Intent(CreationViewerActivity.this,MyCreationActivity.class);
		}
		startActivity(intent);
		finish();
	}

	public boolean onCreateOptionsMenu(android.view.Menu menu)  {
		getMenuInflater().inflate(R.menu.menu_image_preview, menu);	
		return true;
	}
	public boolean onMenuOpened(int featureId, android.view.Menu  menu) {
		return super.onMenuOpened(featureId, menu);
	}
	/**
	 * Only the delete item has an action here, but true is returned for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_delete) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.AppAlertDialog);
			builder.setTitle("Delete");
			builder.setMessage("Are you sure you want to Delete this Photo?");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same bounds clamp as in the share paths.
					if(imagePaths.size()==position)
						position--;
					currentFile = new File(imagePaths.get(position));
					currentFile.delete();

					// Removing the entry and setting the adapter again rebuilds the pages with the
					// shorter count.
					imagePaths.remove(position);
					pager.setAdapter(pagerAdapter);

					// Once no images remain, this returns to the creation list instead of showing
					// an empty pager.
					if(position == 0 && imagePaths.size()<=0){
						dialog.dismiss();
						try {
							Thread.sleep(50L);
							Intent intent=new Intent(CreationViewerActivity.this, MyCreationActivity.class);
							startActivity(intent);
							finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Later entries shift down one index, so the same index now shows the next
					// image, e.g. deleting index 1 of [a, b, c] shows c.
					pager.setCurrentItem(position);
					dialog.dismiss();
					// Tells the media scanner about the deleted path so gallery listings drop the
					// removed image.
					MediaScannerConnection.scanFile(CreationViewerActivity.this, new String[] {
							currentFile.getPath()
					}, new String[] {
							"image/jpeg"
					}, null);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		return true;
	}
}
