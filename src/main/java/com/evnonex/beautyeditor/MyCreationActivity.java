/*
 * Shows a three-column grid of the JPG, JPEG and PNG files found in the app folder on external
 * storage, and lets the user delete or share a selection of them. onCreate loads the ads, resets
 * the static path and selection lists, then starts LoadImagesTask, which scans the folder off the
 * main thread and, when done, builds the adapter and switches between the grid and the empty-state
 * layout. selectedPositions holds indexes into imagePaths, and the Delete and Share menu items act
 * on those indexes. A back press first leaves selection mode, and only a second one returns to
 * SelfiCamera.
 */
package com.evnonex.beautyeditor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
import com.evnonex.beautyselfiecamera.utils.FileScanner;
import com.qcamera.photolab.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationActivity extends AppCompatActivity {

    /**
     * Holds grid indexes into imagePaths, so an entry stays meaningful only while imagePaths keeps
     * the same order; both lists are cleared together in onCreate and after a delete.
     */
    public static ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Null until onCreate assigns a fresh list, which must happen before loadImages runs because
     * that method appends to this list.
     */
    public static ArrayList<String> imagePaths = null;
    Toolbar toolbar;
    CreationListAdapter adapter;
    RecyclerView recyclerView;
    InterstitialAd interstitialAd;
    RelativeLayout noImageLayout;
    /**
     * When requestCode is 102, the interstitial close handler opens the image at pendingPosition.
     */
    int requestCode, pendingPosition;
    MenuItem deleteMenuItem, shareMenuItem;

    //1 when multi selection
    //So, first time set to 0, that hide Delete and Share Icon
    public int selectionMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_my_creation);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
        // Reloading inside onAdClosed means a fresh interstitial is requested each time one is
        // dismissed.
        interstitialAd.setAdListener(new AdListener() {
            // Opens the pending image if one was requested, then loads the next interstitial
            @Override
            public void onAdClosed() {
                if (requestCode == 102) {
                    openViewer(pendingPosition);
                }
                AdRequest request = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(request);
            }

        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar_myCreation);

        noImageLayout = (RelativeLayout) findViewById(R.id.rlNoImage);

        toolbar.setTitle("My Creation");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(toolbar);

        // Each onCreate replaces whatever list an earlier instance left in the static field, so
        // old paths cannot mix with the new scan.
        imagePaths = new ArrayList<>();
        imagePaths.clear();
        selectedPositions.clear();

        // The adapter is only created in onPostExecute, so it stays null until the scan finishes,
        // which is why onBackPressed checks it for null.
        new LoadImagesTask().execute();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Appends matching files to imagePaths without clearing it first, so callers clear the list
     * before calling. If the folder is missing or unreadable, listFiles returns null and the list
     * is left unchanged. The suffix test is case-sensitive, so a file named "PHOTO.JPG" is
     * skipped. Example: a listing of a.jpg, c.txt, b.png gives [a, b] after filtering and [b, a]
     * after the reverse.
     */
    final void loadImages() {
        File fileStorage = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder));
        File[] files = fileStorage.listFiles();
        if (files != null) {
            for (final File file : files) {
                if (file.isFile() && (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName
                        ().endsWith(".png"))) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
            // Reverses the whole list, which holds only this scan's results because callers clear
            // it beforehand.
            Collections.reverse(imagePaths);

        }
    }

    /**
     * Passes both the path and its index, then finishes, so this grid activity is removed instead
     * of staying beneath the viewer.
     */
    final void openViewer(int position) {
        Intent intent = new Intent(this, CreationViewerActivity.class);
        intent.putExtra("img_path", imagePaths.get(position));
        intent.putExtra("id", position);
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.multi_select_option, menu);
        // These fields stay null until the menu is inflated, so setMenuItemsVisible must not run
        // before onCreateOptionsMenu.
        deleteMenuItem = menu.findItem(R.id.action_Detele);
        shareMenuItem = menu.findItem(R.id.action_Share);
        return true;
    }


    /**
     * Zero hides both items, and any other value shows both.
     */
    final void setMenuItemsVisible(int value) {
        //value zero when multiselection false
        if (value == 0) {
            deleteMenuItem.setVisible(false);
            shareMenuItem.setVisible(false);
        } else {
            deleteMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
    }

    public final void exitSelectionMode() {
        selectionMode = 0;
        setMenuItemsVisible(selectionMode);
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back clears the selection and redraws the grid so highlighted cells
        // reset, without leaving the screen.
        if (selectionMode == 1) {
            selectedPositions.clear();
            exitSelectionMode();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            Intent intent = new Intent(this, SelfiCamera.class);
            // CLEAR_TOP brings back an existing SelfiCamera in this task and closes the activities
            // above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_Detele) {

            AlertDialog.Builder alert = new AlertDialog.Builder(
                    this, R.style.AppAlertDialog);
            alert.setTitle("Delete");
            alert.setMessage("Are you sure you want to Delete?");
            alert.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            // Each selected index is looked up in imagePaths, and the file is
                            // deleted only if it still exists on disk.
                            for (int i = 0; i < selectedPositions.size(); i++) {
                                File f = new File(imagePaths.get(selectedPositions.get(i)));
                                if (f.exists()) {
                                    f.delete();
                                    imagePaths.remove(selectedPositions.get(i));
                                    new FileScanner(MyCreationActivity.this, f);
                                }
                            }
                            // The list is rebuilt from disk rather than patched, so the grid shows
                            // exactly what remains in the folder. For example, five images with
                            // two deleted give a rescan of three.
                            selectedPositions.clear();
                            imagePaths.clear();
                            loadImages();
                            adapter = null;
                            // A new adapter is built over the rescanned list, but it is attached
                            // only when that list is not empty.
                            adapter = new CreationListAdapter(MyCreationActivity.this, imagePaths);

                            recyclerView.setVisibility(View.VISIBLE);

                            //Set visibility gone if it has less images
                            if (imagePaths.size() == 0 && noImageLayout.getVisibility() == View.GONE) {
                                noImageLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            if (imagePaths.size() > 0) {
                                if (noImageLayout.getVisibility() == View.VISIBLE) {
                                    noImageLayout.setVisibility(View.GONE);
                                }
                                recyclerView.setAdapter(adapter);
                            }
                            // Leaving selection mode hides Delete and Share again.
                            exitSelectionMode();
                        }
                    });
            alert.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            alert.create().show();
            return true;
        } else if (itemId == R.id.action_Share) {
            Intent sharingIntent = new Intent();
            // With SEND_MULTIPLE, the images travel as a list of URIs in EXTRA_STREAM rather than
            // as a single stream.
            sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Try it" +
                    " NOW! https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            ArrayList<Uri> files = new ArrayList<Uri>();

            for (int i = 0; i < selectedPositions.size(); i++) {

                File f = new File(imagePaths.get(selectedPositions.get(i)));

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                        ) {
                    Uri jpgUri = Uri.fromFile(f);
                    files.add(jpgUri);
                } else {
                    Uri jpgUri = FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider", f);
                    files.add(jpgUri);
                }
            }
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs loadImages on a background thread, with a modal progress dialog shown on the main
     * thread while it works.
     */
    public final class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @SuppressLint("InlinedApi")
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MyCreationActivity.this);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Preparing for Images");
            // A non-cancelable dialog keeps the user from interacting before the grid exists.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            loadImages();
            return null;
        }


        @Override
        protected void onPostExecute(final Void unused) {
            // stop progress indicator right here
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            adapter = new CreationListAdapter(MyCreationActivity.this, imagePaths);
            // The grid has three columns.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(MyCreationActivity.this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

                recyclerView.setVisibility(View.VISIBLE);

                //Set visibility gone if it has less images
                if (imagePaths.size() == 0 && noImageLayout.getVisibility() == View.GONE) {
                    noImageLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                if (imagePaths.size() > 0) {
                    if (noImageLayout.getVisibility() == View.VISIBLE) {
                        noImageLayout.setVisibility(View.GONE);
                    }
                    recyclerView.setAdapter(adapter);
                }
            super.onPostExecute(unused);
        }
    }

}
