package com.telvolin.visualscheduleandstorymaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvolin.visualscheduleandstorymaker.Adapter.ImagesLibraryAdapter;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.RecyclerItemClickListener;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Model.ImageLibraryModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImagesMediaActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * This must equal the authority of the app's declared FileProvider, or getUriForFile fails.
     */
    private static final String AUTHORITY = "com.telvolin.visualscheduleandstorymaker.provider";
    /**
     * onActivityResult tells the camera result (100) from the gallery result (200) by these codes.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int OPEN_IMAGE_REQUEST_CODE = 200;
    /**
     * hasPermissions checks only this first entry, and the capture button requests this array
     * under code 1.
     */
    private static String[] PERMISSIONS = {"android.permission.CAMERA"};
    private ImagesLibraryAdapter imagesLibraryAdapter;
    /**
     * Output URI of the pending camera capture. It is set before the camera launches and read when
     * its result arrives, so it is saved in instance state in case the activity is recreated in
     * between.
     */
    private Uri fileUri;
    private ImageLibraryModel imageLibraryModel;
    /**
     * Click handlers look up the tapped position in whichever list this field holds at tap time.
     */
    private List<ImageLibraryModel> images_List;
    private ImageView img;
    private ImageView img2;
    private ProgressBar progressBar_search;
    private RecyclerView recycler_view_image_lib;
    /**
     * Starts empty, so a search before assets are listed, or after listing fails, simply finds
     * nothing.
     */
    private String[] Assets_images = new String[0];
    /**
     * Latest text from the search box, which showSearchData filters against.
     */
    private String search_query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_images_media);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
    }

    private void init() {
        this.recycler_view_image_lib = (RecyclerView) findViewById(R.id.recycler_view_image_lib);
        ImageButton imgOpenDirImgSch = (ImageButton) findViewById(R.id.btn_open_dir_schedule_image);
        ImageButton imgCaptureImgSch = (ImageButton) findViewById(R.id.btn_capture_schedule_image);
        ImageButton imgCross = (ImageButton) findViewById(R.id.btn_cross);
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        this.progressBar_search = (ProgressBar) findViewById(R.id.progressBar_search);
        this.img = (ImageView) findViewById(R.id.img);
        this.img2 = (ImageView) findViewById(R.id.img2);
        searchView.setQueryHint("Search Image");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.v("TAG", s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ImagesMediaActivity.this.search_query = s;
                try {
                    ImagesMediaActivity.this.progressBar_search.setVisibility(View.VISIBLE);
                    // An empty query restores the full list through BindData, which re-reads the
                    // asset folder. Any other text filters the cached Assets_images.
                    if (s.equals("")) {
                        ImagesMediaActivity.this.BindData(ImagesMediaActivity.this.recycler_view_image_lib);
                    } else {
                        ImagesMediaActivity.this.showSearchData();
                    }
                } catch (Exception e) {
                    ImagesMediaActivity.this.progressBar_search.setVisibility(View.GONE);
                }
                return false;
            }
        });
        if (imgCaptureImgSch != null) {
            imgCaptureImgSch.setOnClickListener(this);
        }
        if (imgOpenDirImgSch != null) {
            imgOpenDirImgSch.setOnClickListener(this);
        }
        if (imgCross != null) {
            imgCross.setOnClickListener(this);
        }
        BindData(this.recycler_view_image_lib);
    }

    private void showSearchData() {
        List<String> filterList = new ArrayList<>();
        // Each asset name gets a case-sensitive substring test after replaceAll(".png", ""). For
        // example, with assets apple.png and bed.png and the query "b", only bed.png is kept.
        for (int i = 0; i < this.Assets_images.length; i++) {
            if (this.Assets_images[i].replaceAll(".png", "").contains(this.search_query)) {
                filterList.add(this.Assets_images[i]);
            }
        }
        // The list is cleared in place rather than replaced, so the object the click handlers read
        // now holds only the matches, in the same order as the grid.
        this.images_List.clear();
        for (int i = 0; i < filterList.size(); i++) {
            this.imageLibraryModel = new ImageLibraryModel();
            this.imageLibraryModel.setImageURL("file:///android_asset/AppDefaultImages/" + filterList.get(i));
            this.images_List.add(this.imageLibraryModel);
        }
        this.imagesLibraryAdapter = new ImagesLibraryAdapter(this, this.images_List);
        // The column count here is fixed at six, unlike BindData's choice based on screen width.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 6);
        if (this.recycler_view_image_lib != null) {
            this.recycler_view_image_lib.setLayoutManager(mLayoutManager);
        }
        if (this.recycler_view_image_lib != null) {
            this.recycler_view_image_lib.setItemAnimator(new DefaultItemAnimator());
        }
        if (this.recycler_view_image_lib != null) {
            this.recycler_view_image_lib.setAdapter(this.imagesLibraryAdapter);
        }
        if (this.recycler_view_image_lib != null) {
            this.recycler_view_image_lib.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AudioPlayHelper.SoundPlayer(ImagesMediaActivity.this.getApplicationContext(), R.raw.tick);
                    AudioPlayHelper.player.start();
                    Uri.parse(ImagesMediaActivity.this.images_List.get(position).getImageURL());
                    ImagesMediaActivity.this.finish();
                }
            }));
        }
        this.progressBar_search.setVisibility(View.GONE);
    }

    private void BindData(RecyclerView recycler_view_image_lib) {
        this.progressBar_search.setVisibility(View.VISIBLE);
        this.images_List = new ArrayList<>();
        try {
            // On IOException, Assets_images keeps its previous value (the empty array on first
            // use), so the grid comes up empty.
            this.Assets_images = getAssets().list("AppDefaultImages");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < this.Assets_images.length; i++) {
            this.imageLibraryModel = new ImageLibraryModel();
            this.imageLibraryModel.setImageURL("file:///android_asset/AppDefaultImages/" + this.Assets_images[i]);
            this.images_List.add(this.imageLibraryModel);
        }
        this.imagesLibraryAdapter = new ImagesLibraryAdapter(this, this.images_List);
        GridLayoutManager mLayoutManager = null;
        // Columns follow the shorter screen side in dp: 500 to 600 gives 5, 700 to 800 gives 6,
        // and anything else gives 5. For example, 1600x2560 px at density 2.0 gives 800, so 6
        // columns; 1080x1920 at density 3.0 gives 360, so 5.
        float scale = getDeviceMatrics();
        if (scale >= 500.0f && scale <= 600.0f) {
            mLayoutManager = new GridLayoutManager(getApplicationContext(), 5);
        } else if (scale >= 700.0f && scale <= 800.0f) {
            mLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
        } else {
            mLayoutManager = new GridLayoutManager(getApplicationContext(), 5);
        }
        if (recycler_view_image_lib != null) {
            recycler_view_image_lib.setLayoutManager(mLayoutManager);
        }
        if (recycler_view_image_lib != null) {
            recycler_view_image_lib.setItemAnimator(new DefaultItemAnimator());
        }
        if (recycler_view_image_lib != null) {
            recycler_view_image_lib.setAdapter(this.imagesLibraryAdapter);
        }
        if (recycler_view_image_lib != null) {
            recycler_view_image_lib.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tick sound plays on each tap, through the static AudioPlayHelper.player,
                    // before the choice is returned.
                    AudioPlayHelper.SoundPlayer(ImagesMediaActivity.this.getApplicationContext(), R.raw.tick);
                    AudioPlayHelper.player.start();
                    Uri imageUri = Uri.parse(ImagesMediaActivity.this.images_List.get(position).getImageURL());
                    // The tapped asset URL goes back in the "result" extra with RESULT_OK.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", imageUri.toString());
                    ImagesMediaActivity.this.setResult(RESULT_OK, returnIntent);
                    ImagesMediaActivity.this.finish();
                }
            }));
        }
        this.progressBar_search.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_capture_schedule_image:
                // Without the camera grant, it only requests it under code 1. Nothing here resumes
                // the capture afterwards, so the user taps again.
                if (!hasPermissions(this, "android.permission.CAMERA")) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                    return;
                } else {
                    captureImage();
                    return;
                }
            case R.id.btn_cross:
                finish();
                return;
            case R.id.btn_open_dir_schedule_image:
                // The gallery path runs no permission check of its own.
                openGallery();
                return;
            default:
                return;
        }
    }

    private void openGallery() {
        try {
            // ACTION_PICK on the external images collection is shown through a chooser. The pick
            // comes back under code 200, with a content URI in the intent's data.
            Intent gallery = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(gallery, "Select Picture"), OPEN_IMAGE_REQUEST_CODE);
        } catch (Exception ex) {
            Log.v("Exception", ex.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote to fileUri, so the returned intent's data is not read, and that URI's
        // string is what goes back.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            try {
                if (resultCode == RESULT_OK) {
                    new BitmapFactory.Options().inSampleSize = 8;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", this.fileUri.toString());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    // On cancel or failure, a toast is shown and the activity stays open for
                    // another choice.
                    Toast.makeText(getApplicationContext(), "Sorry! Failed to get image", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.toString());
            }
        }
        // The result code is not checked here. On cancel, data is null, data.getData() throws, and
        // the catch below only logs it, so the activity stays open.
        if (requestCode == OPEN_IMAGE_REQUEST_CODE) {
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    // The path is null when the row lacks a _data value, and null then goes back
                    // in "result".
                    String path = getPathFromURI(uri);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", path);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.toString());
            }
        }
    }

    /**
     * Reads the _data column of the first row and closes the cursor. It returns null when the
     * query yields no rows.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] arr = {"_data"};
        Cursor cursor = getApplicationContext().getContentResolver().query(contentUri, arr, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    private File createImageFile() throws IOException {
        // The prefix follows yyyyMMdd_HHmmss_. createTempFile appends digits and ".jpg" so each
        // name is new, and falls back to the system temp directory if getExternalFilesDir returns
        // null.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        image.getAbsolutePath();
        return image;
    }

    private void captureImage() {
        try {
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // When no app can handle the capture intent, nothing is launched, which avoids
            // ActivityNotFoundException.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    Log.v("Exception", ex.toString());
                }
                // If the file could not be created, no camera is started and fileUri keeps its
                // previous value.
                if (photoFile != null) {
                    // "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera saves the
                    // full photo to the file behind this URI.
                    this.fileUri = FileProvider.getUriForFile(this, AUTHORITY, photoFile);
                    cameraIntent.putExtra("output", this.fileUri);
                    startActivityForResult(cameraIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                }
            }
        } catch (Exception ex) {
            Log.v("Exception", ex.toString());
        }
    }

    /**
     * Returns true below API 23, or when context or permissions is null. Otherwise only
     * PERMISSIONS[0] is checked, whatever names are passed in.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        return Build.VERSION.SDK_INT < 23 || context == null || permissions == null || ActivityCompat.checkSelfPermission(context, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the shorter screen side in dp. For example, 1080x1920 px at density 3.0 gives
     * min(360, 640) = 360.
     */
    private float getDeviceMatrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        float smallestDisplaySize = Math.min(width / density, height / density);
        return smallestDisplaySize;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the pending camera URI, so a result that arrives after recreation still has
        // a file to return.
        this.fileUri = (Uri) savedInstanceState.getParcelable("file_uri");
        if (this.fileUri != null) {
            new BitmapFactory.Options().inSampleSize = 8;
        }
        // Utils.isParentGateOn is static, app-wide state. It is restored under the same key that
        // onSaveInstanceState writes.
        Utils.isParentGateOn = savedInstanceState.getBoolean("isParentGateOn");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", this.fileUri);
        outState.putBoolean("isParentGateOn", Utils.isParentGateOn);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Computes a target size within 612x816 that keeps the image's aspect ratio, decodes the file
     * subsampled, draws it onto a bitmap of exactly that size, and then applies the EXIF rotation.
     */
    public String compressImage(String imageUri) {
        float maxHeight;
        float maxWidth;
        String filePath = getRealPathFromURI(imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight. It allocates
        // no pixels, and bmp stays null.
        options.inJustDecodeBounds = true;
        Bitmap scaledBitmap = null;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = ((float) actualWidth / actualHeight);
        // Worked cases. 4000x3000 (ratio 1.33) gives width 612 and height (612/4000)*3000 = 459.
        // 1000x4000 (ratio 0.25) gives height 816 and width 204. 3000x4000 (ratio exactly 0.75)
        // gives 612x816. Images already within bounds keep their size.
        if (actualHeight > 816.0f || actualWidth > 612.0f) {
            if (imgRatio < 0.75f) {
                maxHeight = 816.0f;
                maxWidth = (int) ((816.0f / actualHeight) * actualWidth);
            } else if (imgRatio > 0.75f) {
                maxWidth = 612.0f;
                maxHeight = (int) ((612.0f / actualWidth) * actualHeight);
            } else {
                maxHeight = 816.0f;
                maxWidth = 612.0f;
            }
        } else {
            maxHeight = actualHeight;
            maxWidth = actualWidth;
        }
        // The sample size is chosen while options still hold the full-size dimensions from the
        // bounds-only decode.
        options.inSampleSize = calculateInSampleSize(options, (int) maxWidth, (int) maxHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];
        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            scaledBitmap = Bitmap.createBitmap((int) maxWidth, (int) maxHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // After the second decode, outWidth and outHeight hold the subsampled size, so these
        // ratios stretch the decoded bitmap to exactly maxWidth by maxHeight.
        float ratioX = maxWidth / options.outWidth;
        float ratioY = maxHeight / options.outHeight;
        float middleX = maxWidth / 2.0f;
        float middleY = maxHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // Drawing the bitmap centred on the middle point, with the scale pivoting there, makes it
        // fill the target. FILTER_BITMAP_FLAG smooths the scaling.
        canvas.drawBitmap(bmp, middleX - (bmp.getWidth() / 2), middleY - (bmp.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing tag reads as ORIENTATION_UNDEFINED, which leaves the matrix as identity,
            // so the bitmap below is copied unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90.0f);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180.0f);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270.0f);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // Applying the rotation matrix swaps width and height for 90 and 270 degrees.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * When the resolver returns no cursor, the URI's path component is used as is. Otherwise _data
     * is read from the first row.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        cursor.moveToFirst();
        int index = cursor.getColumnIndex("_data");
        String path = cursor.getString(index);
        cursor.close();
        return path;
    }

    /**
     * Picks a decode subsampling factor from the full size in options and the requested size. It
     * starts with the smaller rounded side ratio, then raises the factor until the decoded area is
     * at most twice the requested area.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int heightRatio;
        int widthRatio;
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images already within the requested size keep a factor of 1 unless the pixel cap below
        // raises it.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                heightRatio = Math.round((float) height / reqHeight);
                widthRatio = Math.round((float) width / reqWidth);
            } else {
                widthRatio = Math.round((float) width / reqWidth);
                heightRatio = Math.round((float) height / reqHeight);
            }
            // The smaller of the two ratios is kept, so the subsampled image stays at least about
            // as large as the target on one side.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        float totalPixels = width * height;
        while (true) {
            // Worked case: 4000x3000 to 612x459 gives rounded ratios 7 and 7. Then 12,000,000/49 ≈
            // 244,898, which is at most the cap of 612*459*2 = 561,816, so 7 is returned at once.
            float totalReqPixelsCap = reqWidth * reqHeight * 2;
            if (totalPixels / (inSampleSize * inSampleSize) <= totalReqPixelsCap) {
                return inSampleSize;
            }
            inSampleSize++;
        }
    }
}
