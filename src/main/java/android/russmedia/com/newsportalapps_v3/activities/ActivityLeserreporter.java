/*
 * Lets a user write a report, attach up to four photos or a single video, and upload it all with
 * UgcUploadTask. Attachments come from the gallery picker (onActivityResult) or from an in-screen
 * CameraX view (takePicture). onCreate starts a permission chain, camera first and then storage,
 * whose last step binds the camera. attachment_list, the preview-row children and
 * current_upload_size are kept in step by add_preview_image and delete_preview. submit checks the
 * form in one of two ways, chosen by the use_sso config, and starts the upload.
 * apiResponseReceived closes the screen when the server reply names a created post.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.UgcUploadTask;
import android.russmedia.com.newsportalapps_v3.asynctasks.VideoShrinkerTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.UGCAttachment;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.RMPermission;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import io.fotoapparat.Fotoapparat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.ffmpeg.android.Clip;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RMActivity and supplies its hooks: getTag, apiResponseReceived for upload replies, and
 * navigateTo, which does nothing here.
 */
public class ActivityLeserreporter extends RMActivity {

    /**
     * Request code for the gallery picker; onActivityResult handles only results that carry it.
     */
    private static final int SELECT_MEDIA = 100;
    /**
     * Request codes for ActivityCompat.requestPermissions; onRequestPermissionsResult branches on
     * the camera and storage codes.
     */
    private static final int REQUEST_WRITE_PERMISSION = 489;
    private static final int REQUEST_CAMERA_PERMISSION = 543;

    private static final int REQUEST_STORAGE_PERMISSION = 697;

    /**
     * Longest bitmap edge passed to Utils.limitBitmapSize for gallery images.
     */
    private static final int MAX_LENGTH_IMAGE = 1024;
    /**
     * Cap on attachment_list size, checked by both take_picture and add_ressource before anything
     * is added; once four attachments exist, both refuse with a toast.
     */
    private static final int MAX_AMOUNT_FILES = 4;

    /**
     * 8388608 bytes is 8 MiB; onActivityResult rejects a gallery image whose saved PNG is larger
     * than this.
     */
    private static final int MAX_SIZE_IMAGE = 8388608;
    /**
     * 33554432 bytes is 32 MiB, shown as the denominator of the size label in
     * set_upload_size_count.
     */
    private static final int MAX_SIZE_ALL = 33554432;

    /**
     * Type codes stored in UGCAttachment; they pick the preview icon and drive the
     * one-video-per-report check.
     */
    private static final int TYPE_IMG = 0;
    private static final int TYPE_VIDEO = 1;

    /**
     * Lowercase file extensions, not MIME types: getMimeType maps the picked item's MIME type to
     * an extension, which is then matched case-sensitively against these lists.
     */
    private static final String[] SUPPORTED_FILE_TYPES = {"jpg", "jpeg", "png", "mp4"};
    private static final String[] SUPPORTED_VIDEO_TYPES = {"mp4"};
    
    private static final String[] SUPPORTED_IMG_TYPES = {"jpg", "jpeg", "png"};

    /**
     * Request id that apiResponseReceived reacts to; it ignores any other id.
     */
    public static final int UGC_UPLOAD_FINISHED = 200;

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Log tag, also returned by getTag.
     */
    private String TAG = "Leserreporter";

    public int editor_max_lines = 5;

    private File upload_cache_dir = null; // temp dir for images and prepared video clips
    /**
     * Running byte total of all attachment sizes; add_preview_image adds to it, delete_preview
     * subtracts from it, and each change refreshes the label.
     */
    private float current_upload_size = 0;

    ConstraintLayout elements_layout;
    ConstraintLayout use_camera;
    TextView use_camera_text_view;
    ImageView closeCurrentActivity;



    /**
     * True while the CameraX preview replaces the form; onBackPressed reads it to leave camera
     * mode rather than the screen.
     */
    Boolean isInCameraView = false;
    Fotoapparat foto;

    private PreviewView previewView;
    ImageButton capture,toggleFlash,flipCamera;
    ImageView latestCapture;
    private boolean firstTimeFlag = true;

    /**
     * Wires the views and click handlers, starts the permission chain, then prepares the upload
     * cache and the attachment list. Later methods rely on upload_cache_dir and attachment_list
     * being set here.
     */
    @Override
    protected void onCreate(Bundle savedInstancedState)
        {
        // requestFeature has to run before any content is set, so it comes ahead of super.onCreate
        // and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstancedState);
        setContentView(R.layout.activity_leserreporter);
        Objects.requireNonNull(getSupportActionBar()).hide();

        Button sendBtn = (Button) Utils.findViewById(this, "leserreporter_send_button");

        // These views are looked up by resource name through Utils.findViewById; the rest use
        // generated ids.
        use_camera = (ConstraintLayout) Utils.findViewById(this,"seserreporter_takePicture_constraint_layout");
        use_camera_text_view = (TextView)  Utils.findViewById(this,"seserreporter_takePicture_text_view");
        elements_layout = (ConstraintLayout)  Utils.findViewById(this,"elements_layout");
        // Calls the superclass back handling directly, skipping this class's onBackPressed
        // override, so the close icon leaves the screen even while the camera view is showing.
        closeCurrentActivity = findViewById(R.id.imageView6);
        closeCurrentActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ActivityLeserreporter.super.onBackPressed();
            }
        });

        previewView = (PreviewView) findViewById(R.id.cameraPreview);
        capture = (ImageButton)  findViewById(R.id.capture);
        toggleFlash = (ImageButton)  findViewById(R.id.toggleFlash);
        flipCamera = (ImageButton)  findViewById(R.id.flipCamera);
        latestCapture = findViewById(R.id.latest_captured_image);
        // Flipping toggles cameraFacing between front and back and rebinds through startCamera,
        // which unbinds the previous lens first.
        flipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cameraFacing == CameraSelector.LENS_FACING_FRONT)
                    {
                    cameraFacing = CameraSelector.LENS_FACING_BACK;
                    }
                else
                    {
                    cameraFacing = CameraSelector.LENS_FACING_FRONT;
                    }
                startCamera(cameraFacing);
            }
        });
        // The camera tile goes through take_picture, which enforces the attachment limit before
        // showing the camera view.
        use_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    take_picture(view);
                }
            });


        // Starts the camera-then-storage permission chain; if everything is already granted it
        // ends in onPermissionsGranted, which binds the camera and shows the camera tile.
        if(use_camera != null){
            requestCameraPermission();
        }



        // Tapping the background wrapper hides the soft keyboard; the instanceof check skips this
        // when the layout has no such view.
        if (Utils.findViewById(this, "wrapper_leserreporter") instanceof ConstraintLayout) {
            ConstraintLayout wrapperLayout = (ConstraintLayout) Utils.findViewById(this, "wrapper_leserreporter");
            wrapperLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken() , 0);
                }
            });
        }

        // current_upload_size is 0 here, so the label starts at zero over the maximum.
        set_upload_size_count(current_upload_size);
        processPrivacyHint();
        set_email_edit_switch();
        set_text_edit_line_restriction();
        // Must run before any attachment is saved or any upload starts, because save_bmp_to_temp,
        // get_ugc_attachment_video and submit all read upload_cache_dir.
        handle_tmp_uploadfolder();
        // Created here and filled in the same order as the preview holder's children, which
        // delete_preview depends on.
        attachment_list = new ArrayList<UGCAttachment>();
    }

    /**
     * Returns "true" only when no value is stored yet, and "false" on every later call, keeping
     * the flag as a string. For example, the first call reads "defaultValue", stores "true" and
     * returns "true"; the second reads "true", stores "false" and returns "false". The result is
     * handed to RMPermission's request helpers.
     */
    private String checkIfFirstTime() {
        SharedPreferences sharedPreferences = getSharedPreferences("FirstTimePermissionsPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String firstTimeVariable = sharedPreferences.getString("firstTimeVariable", "defaultValue");

        if (firstTimeVariable.equals("defaultValue")) {
            editor.putString("firstTimeVariable", "true");
            editor.apply();
            return "true";
        } else {
            editor.putString("firstTimeVariable", "false");
            editor.apply();
            return "false";
        }
    }



    /**
     * Picks whichever of 4:3 and 16:9 is closer to the long/short side ratio. For example,
     * 1080x1920 gives 1.778, which is 0.444 from 4:3 and 0 from 16:9, so 16:9 is chosen; 1080x1440
     * gives 1.333, so 4:3 is chosen. Before layout both sides are 0, the division yields NaN, the
     * comparison is false, and 16:9 is returned.
     */
    private int aspectRatio(int width, int height)
    {
        double previewRatio = (double) Math.max(width, height)/Math.min(width, height);
        if(Math.abs(previewRatio - 4.0/3.0) <= Math.abs(previewRatio - 16.0/9.0))
            {
                return AspectRatio.RATIO_4_3;
            }
        else
            {
                return AspectRatio.RATIO_16_9;
            }
    }

    /**
     * Lens in use; flipCamera toggles it, and every startCamera call from this class passes it
     * along.
     */
    int cameraFacing = CameraSelector.LENS_FACING_BACK;
    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires; a granted result binds the camera with the current lens.
     */
    private final ActivityResultLauncher<String> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean result) {
            if(result)
                {
                startCamera(cameraFacing);
                }
        }
    });
    /**
     * Fetches the ProcessCameraProvider asynchronously and, on the main executor, binds a preview
     * and an image-capture use case for the given lens to this activity's lifecycle. The aspect
     * ratio is read from previewView's size now, before the future completes, not when binding
     * happens.
     */
    public void startCamera(int cameraFacing)
        {
        int aspectRatio = aspectRatio(previewView.getWidth(), previewView.getHeight());

        ListenableFuture<ProcessCameraProvider> listenableFuture = ProcessCameraProvider.getInstance(this);
        listenableFuture.addListener(()->
            {
            try
                {
                // get() does not block here, because the listener runs only after the future has
                // completed.
                ProcessCameraProvider cameraProvider = listenableFuture.get();
                Preview preview = new Preview.Builder()
                                            .setTargetAspectRatio(aspectRatio)
                                            .build();
                // Rotation is taken from the display at bind time; it is not updated on a later
                // rotation unless startCamera runs again.
                ImageCapture imageCapture = new ImageCapture.Builder()
                                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                            .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                                            .build();
                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(cameraFacing)
                        .build();

                // Unbinding first lets repeated calls (flip, resume, repeated permission
                // callbacks) replace the earlier binding instead of adding a second set of use
                // cases.
                cameraProvider.unbindAll();

                Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);

                // The listeners are set again on every bind so they capture this bind's
                // imageCapture and camera. The touch listener only tints the button while it is
                // pressed, and returns false so the click still fires.
                capture.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN)
                            {
                            capture.setColorFilter(Color.argb(150, 50, 50, 50));
                            }
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                            {
                            capture.setColorFilter(Color.argb(0,50,50,50));
                            }

                        return false;
                    }
                });

                capture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stays disabled until the capture has been turned into an attachment or
                        // has failed, so a second tap cannot start an overlapping capture.
                        capture.setEnabled(false);
                        takePicture(imageCapture);
                    }
                });

                // Uses the camera object from this bind, so after a flip the torch acts on the new
                // lens.
                toggleFlash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setFlashIcon(camera);
                    }
                });

                // Preview frames reach the screen only once the surface provider is attached.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                }
            catch (ExecutionException | InterruptedException e)
                {
                    e.printStackTrace();
                }
            }, ContextCompat.getMainExecutor(this));
        }

    /**
     * Flips the torch according to its current LiveData state and swaps the icon to match; a
     * device without a flash unit gets a toast instead.
     */
    private void setFlashIcon(Camera camera) {
            if (camera.getCameraInfo().hasFlashUnit()) {
                if (camera.getCameraInfo().getTorchState().getValue() == TorchState.OFF) {
                    camera.getCameraControl().enableTorch(true);
                    toggleFlash.setImageResource(R.drawable.rf_icon_round_flash_on_24);
                } else {
                    camera.getCameraControl().enableTorch(false);
                    toggleFlash.setImageResource(R.drawable.baseline_flash_off_24);
                }
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityLeserreporter.this, "Flash is not available currently", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }

    /**
     * Captures one JPEG into memory, not into a file, because OutputFileOptions wraps
     * outputStream. The callbacks run on a new cached thread pool, so all bitmap and view work is
     * posted back to the UI thread.
     */
    public void takePicture(ImageCapture imageCapture) {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(outputStream).build();

            imageCapture.takePicture(outputFileOptions, Executors.newCachedThreadPool(),
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                            // The bytes are copied out before the thread switch; outputStream is
                            // closed and reset after they have been used.
                            final byte[] bytes = outputStream.toByteArray();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {


                                        // Dividing by 1 keeps the original dimensions, so
                                        // 4000x3000 stays 4000x3000 and createScaledBitmap returns
                                        // a same-size copy.
                                        Bitmap bmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                        int width = 1;
                                        int height = 1;
                                        int newImageWidth = bmap.getWidth() / width;
                                        int newImageHeight = bmap.getHeight() / height;
                                        boolean shouldApplyFiltering = true; // You can set this to false if you don't want to apply filtering.
                                        bmap = Bitmap.createScaledBitmap(bmap, newImageWidth, newImageHeight, shouldApplyFiltering);
                                        // The quality-50 JPEG serves only to measure bytes: its
                                        // length becomes the attachment size, while the attachment
                                        // holds the bitmap itself. Unlike gallery images, nothing
                                        // is written to upload_cache_dir on this path.
                                        int Quality = 50; // 1-100
                                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bmap.compress(format, Quality, stream);
                                        byte[] compressed_array = stream.toByteArray();

                                    latestCapture.setImageBitmap(bmap);
                                    // A random name is used because a capture has no source path
                                    // to take one from.
                                    String name = genName();
                                    UGCAttachment attachment = new UGCAttachment(bmap, compressed_array.length, TYPE_IMG, name);
                                    add_preview_image(attachment);
                                    // Switches back to the form so the new preview row is visible.
                                    enableCameraUsage(false);

                                        // Re-enabling here ends the guard that the click handler
                                        // set.
                                        capture.setEnabled(true);
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    outputStream.reset();

                                }
                            });

                        }



                @Override
                        public void onError(@NonNull ImageCaptureException exception) {
                            // Errors also re-enable the capture button, so the user can try again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ActivityLeserreporter.this, "Failed to capture image: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                                    capture.setEnabled(true);
                                }
                            });
                        }
                    }
            );
        }

    /**
     * Entry point for the form's camera tile: refuses once MAX_AMOUNT_FILES attachments exist,
     * otherwise switches to the camera view. The camera was already bound by the permission chain;
     * this only changes visibility.
     */
    public void take_picture(View view)
        {


        if(attachment_list.size() >= MAX_AMOUNT_FILES)
            {
                Toast.makeText(this, getString(R.string.leserreporter_max_files_exceeded), Toast.LENGTH_LONG).show();
                return;
            }
        else
            {
            enableCameraUsage(true);
            }

        }


    /**
     * Switches between the form and the camera controls by visibility alone; the camera binding
     * stays active either way. isInCameraView is updated in both branches, but views change only
     * when elements_layout exists.
     */
    public void enableCameraUsage(Boolean shouldEnable)
        {
        if(shouldEnable)
            {
                isInCameraView = true;
                if(elements_layout != null)
                    {
                        elements_layout.setVisibility(View.GONE);
                        previewView.setVisibility(View.VISIBLE);
                        capture.setVisibility(View.VISIBLE);
                        // Clears any pressed tint left over from the previous capture.
                        capture.setColorFilter(Color.argb(0,50,50,50));
                        toggleFlash.setVisibility(View.VISIBLE);
                        flipCamera.setVisibility(View.VISIBLE);
                    }
            }
        else
            {
            isInCameraView = false;
            if(elements_layout != null)
                    {
                        elements_layout.setVisibility(View.VISIBLE);
                        previewView.setVisibility(View.GONE);
                        capture.setVisibility(View.GONE);
                        toggleFlash.setVisibility(View.GONE);
                        flipCamera.setVisibility(View.GONE);
                    }
            }
        }
    /**
     * Opens the gallery picker if the attachment limit allows it and the read permission for this
     * API level is held; otherwise it asks through RMPermission, and onRequestPermissionsResult
     * calls this method again once access is granted. Up to API 32 the legacy read permission is
     * checked; from API 33 both media permissions are needed.
     */
    public void add_ressource(View view)
        {
        if(attachment_list.size() >= MAX_AMOUNT_FILES)
            {
            Toast.makeText(this, getString(R.string.leserreporter_max_files_exceeded), Toast.LENGTH_LONG).show();
            return;
            }
        else
            {
            if (Build.VERSION.SDK_INT <= 32) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    RMPermission.request_storage_permissions(this,checkIfFirstTime());

                } else {
                    // permission granted, open the gallery
                    Intent gallery = new Intent(Intent.ACTION_PICK);
                    gallery.setType("image/*");

                    startActivityForResult(gallery, SELECT_MEDIA);
                }
            } else {
                // Request the READ_MEDIA_IMAGES and READ_MEDIA_VIDEO permissions
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {

                    RMPermission.request_storage_permissions_api_33(this,checkIfFirstTime());

                } else {
                    // permission granted, open the gallery
                    Intent gallery = new Intent(Intent.ACTION_PICK);
                    gallery.setType("image/*");
                    startActivityForResult(gallery, SELECT_MEDIA);
                }
            }
            }
        }
    /**
     * Removes the preview row that holds the tapped close icon, together with the attachment at
     * the same index. add_preview_image appends a row and a list entry together, so child index i
     * and list index i name the same attachment. For example, closing the second row removes
     * attachment 1 and subtracts its size from the total.
     */
    public void delete_preview(View view)
        {
        RelativeLayout rel_layout_for_pl = (RelativeLayout) view.getParent();
        LinearLayout lin_layout = (LinearLayout) rel_layout_for_pl.getParent();
        int itemCount = lin_layout.getChildCount();
        for (int i = 0; i < itemCount; i++)
            {
            RelativeLayout child = (RelativeLayout) lin_layout.getChildAt(i);
            if (child == rel_layout_for_pl) {
                lin_layout.removeView(rel_layout_for_pl);
                int size = attachment_list.get(i).getSize();
                current_upload_size -= size;
                set_upload_size_count(current_upload_size);
                attachment_list.remove(i);
            }
        }
        }

    /**
     * Case-sensitive match of an extension against SUPPORTED_VIDEO_TYPES. The caller has already
     * rejected null through is_supported_mime_type, which matters because equals on a null type
     * would throw.
     */
    private boolean is_video(String type)
        {
        for(int i = 0; i < SUPPORTED_VIDEO_TYPES.length; i++)
            {
            if(type.equals(SUPPORTED_VIDEO_TYPES[i]))
                {
                return true;
                }
            }

        return false;
        }
    
    /**
     * Same match against SUPPORTED_IMG_TYPES; after the supported-type check, an extension is
     * either a video or an image.
     */
    private boolean is_image(String type)
        {
        for(int i = 0; i < SUPPORTED_IMG_TYPES.length; i++)
            {
            if(type.equals(SUPPORTED_IMG_TYPES[i]))
                {
                return true;
                }
            }
    
        return false;
        }
    /**
     * Handles the gallery pick: resolves the item to a filesystem path, checks its extension, and
     * routes it to the video or image path. Any result other than RESULT_OK, including a cancel,
     * shows the "only media" toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_MEDIA) {
            if (resultCode == RESULT_OK) {




                // Items from the provider authority checked in tryDownloadGoogleCloudItem are
                // first copied into MediaStore, and that copy's URI is resolved instead; any other
                // item's own URI is resolved directly.
                Uri mediaUri = data.getData();

                String google_item = tryDownloadGoogleCloudItem(this, mediaUri);
                String selectedImagePath = null;
                if (google_item != null) {
                    selectedImagePath = getRealPathFromUrl(this, google_item);
                } else {
                    selectedImagePath = getRealPathFromUrl(this, mediaUri.toString());
                }

                // Despite its name, this holds an extension such as jpg, which is what the
                // supported-type checks compare against.
                String mime_type = getMimeType(mediaUri);
                
                // A null path covers every lookup failure caught in getRealPathFromUrl.
                if(selectedImagePath == null)
                    {
                    Toast.makeText(this, getString(R.string.leserreporter_file_not_found), Toast.LENGTH_LONG).show();
                    return;
                    }
                if(!is_supported_mime_type(mime_type))
                    {
                    Toast.makeText(this, getString(R.string.leserreporter_unsupported_filetype) + get_supported_files_as_string(), Toast.LENGTH_LONG).show();
                    return;
                    }
                // One video per report: any existing TYPE_VIDEO attachment blocks a second one.
                if(is_video(mime_type))
                    {
                    for(int i = 0; i < attachment_list.size(); i++)
                        {
                        if(attachment_list.get(i).getType() == TYPE_VIDEO)
                            {
                            Toast.makeText(this, getString(R.string.leserreporter_max_videos_exceeded), Toast.LENGTH_LONG).show();
                            return;
                            }
                        }
                    
                    // The returned attachment is not used here; the shrinker task is given the
                    // attachment and this activity.
                    get_ugc_attachment_video(selectedImagePath);
                    }
                else if(is_image(mime_type))
                    {
                    // By the time its size is checked, the image has already been scaled, rotated
                    // and saved as a PNG in the cache dir; anything above MAX_SIZE_IMAGE stops
                    // before it is added.
                    UGCAttachment ugc_img = get_ugc_attachment_image(selectedImagePath);
                    if(ugc_img.getSize() > MAX_SIZE_IMAGE)
                        {
                        Toast.makeText(this, getString(R.string.leserreporter_max_imgsize_exceeded), Toast.LENGTH_LONG).show();
                        return;
                        }
                    add_preview_image(ugc_img);
                    }
            } else {
                Toast.makeText(this, getString(R.string.leserreporter_only_media_file), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Attachments in the order their preview rows were added; its size is checked against
     * MAX_AMOUNT_FILES, and submit sends an empty list as null.
     */
    private ArrayList<UGCAttachment> attachment_list;

    /**
     * Adds the attachment's size to the total, appends the attachment to attachment_list, and
     * appends a matching preview row, which keeps list and row indices aligned for delete_preview.
     * The row shows the bitmap, a type icon and the size through Utils.to_megabyte; the strip is
     * then scrolled to reveal the new row.
     */
    public void add_preview_image(UGCAttachment attachment)
        {
        Bitmap bmp = attachment.getBmp();
        int size = attachment.getSize();
        current_upload_size += size;
        set_upload_size_count(current_upload_size);

        attachment_list.add(attachment);
        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
        // Inflated without a parent, so the row is added to the holder explicitly further down.
        View inflate =
                layoutInflater.inflate(R.layout.pl_leserreporter_add_pic, null);
        ImageView showImg = inflate.findViewById(R.id.leserreporter_preview);
        ImageView close_preview = inflate.findViewById(R.id.leserreporter_close_handle);

        showImg.setImageBitmap(bmp);

        close_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete_preview(view);
            }
        });

        ImageView type_img = (ImageView) inflate.findViewById(R.id.leserreporter_filetype);
        if(attachment.getType() == TYPE_IMG)
            {
            type_img.setImageDrawable(getResources().getDrawable(R.drawable.article_media_gallery));
            }
        else if(attachment.getType() == TYPE_VIDEO)
            {
            type_img.setImageDrawable(getResources().getDrawable(R.drawable.article_media_video));
            }

        TextView att_size = inflate.findViewById(R.id.leserreporter_att_size);
        att_size.setText(String.format("%.2f", Utils.to_megabyte(size)) + "MB");

        LinearLayout pic_linear_wrapper = (LinearLayout) findViewById(R.id.leserreporter_preview_holder);
        pic_linear_wrapper.addView(inflate);
        HorizontalScrollView hsc_view = (HorizontalScrollView) findViewById(R.id.leserreporter_hsv);

        scroll_to_end(hsc_view);
        }

    /**
     * In camera view, back only returns to the form; otherwise the normal back handling applies.
     */
    @Override
    public void onBackPressed() {
            if(isInCameraView)
            {
                enableCameraUsage(false);
            }
            else
            {
                super.onBackPressed();
            }
    }






    /**
     * When every permission for this API level is already granted, runs requestCameraPermission
     * again, which ends in onPermissionsGranted and rebinds the camera, for example after the user
     * granted access in system settings.
     */
    @Override
    public void onResume() {
            super.onResume();
        if (Build.VERSION.SDK_INT <= 32) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            }
        } else {

            if (
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            }
        }

    }

    /**
     * Starts and stops the Fotoapparat instance with the visible lifecycle when one is set; the
     * CameraX binding follows the lifecycle by itself through bindToLifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(foto != null)
            {
            foto.start();
            }
    }

    @Override
    public void onStop() {
        if(foto != null)
            {
            foto.stop();
            }
        super.onStop();
    }

    /**
     * First link of the permission chain: requests CAMERA if it is missing, hiding the camera tile
     * meanwhile; otherwise moves on to the storage request that fits the API level. Results arrive
     * in onRequestPermissionsResult, which continues the chain.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            hideCameraButton();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            if (Build.VERSION.SDK_INT <= 32) {
                requestStoragePermission();
            } else {
                requestStoragePermissionApi33();
            }
        }
    }

    /**
     * Same pattern for WRITE_EXTERNAL_STORAGE, moving on to the legacy read request once it is
     * held.
     */
    private void requestWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            hideCameraButton();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Up to API 32: requests READ_EXTERNAL_STORAGE if it is missing; once it is held, the camera
     * starts only if CAMERA is held too.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            hideCameraButton();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted();
            }
        }
    }

    /**
     * API 33 and later: a request is made only when neither media permission is held; otherwise
     * onPermissionsGranted runs only if both media permissions and CAMERA are held.
     */
    private void requestStoragePermissionApi33() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO)
                != PackageManager.PERMISSION_GRANTED) {
            hideCameraButton();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_STORAGE_PERMISSION);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted();
            }
        }
    }

    /**
     * Binds the camera with the current lens and shows the camera tile that the request methods
     * hid.
     */
    private void onPermissionsGranted() {
        // Perform actions that require both permissions
        startCamera(cameraFacing);
        showCameraButton();
    }

    private void hideCameraButton() {
        use_camera.setVisibility(View.GONE);
        use_camera_text_view.setVisibility(View.GONE);
    }

    private void showCameraButton() {
        use_camera.setVisibility(View.VISIBLE);
        use_camera_text_view.setVisibility(View.VISIBLE);
    }

    /**
     * A camera result continues into the storage request whatever its outcome, so both permissions
     * are asked for in turn. onPermissionsGranted can run twice on this path, once directly and
     * once from the storage request; the unbindAll in startCamera makes the second bind replace
     * the first. Results for RMPermission's codes come from add_ressource and reopen it once the
     * needed permissions are held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // CAMERA permission result
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted();
            }
            if (Build.VERSION.SDK_INT <= 32) {
                requestStoragePermission();
            } else {
                requestStoragePermissionApi33();
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Storage permission result
            if (Build.VERSION.SDK_INT <= 32) {
                // Android version is not higher than 32
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    onPermissionsGranted();
                }
            } else {
                // Android version is higher than 32
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    onPermissionsGranted();
                }
            }
        }
        if (requestCode == RMPermission.PERMISSION_READ_EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // A view is passed only because add_ressource takes one; it does not read it.
                this.add_ressource(findViewById(R.id.leserreporter_choose_constraint_layout));
            }
        } else if (requestCode == RMPermission.PERMISSION_READ_MEDIA_IMAGES) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    &&  ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                this.add_ressource(findViewById(R.id.leserreporter_choose_constraint_layout));
            }
        }
    }


    /**
     * Fills the privacy hint text through the shared Utils helper.
     */
    private void processPrivacyHint()
        {
        TextView privacy_hint_view = (TextView) findViewById(R.id.leserreporter_privacy_hint);
        Utils.processPrivacyHint(privacy_hint_view, this);
        }

    /**
     * Checks the form and starts UgcUploadTask; the config's use_sso flag selects one of two
     * forms. With SSO, a logged-in user is sent with login, token, hash and cookie data and no
     * email, while a guest must give a valid email unless the separate-mail switch is on. Without
     * SSO, title, description, name and email are required in that order, and only the first
     * failing field is reported.
     */
    public void submit(View view)
        {
        EditText email = (EditText) findViewById(R.id.leserreporter_email);
        EditText desc = (EditText) findViewById(R.id.leserreporter_description);


        Switch separate_mail = (Switch) Utils.findViewById(this, "leserreporter_switch");

        String email_value = email.getText().toString().trim();
        String desc_value = desc.getText().toString().trim();
        boolean sep_mail_value = false;

        if(separate_mail != null)
            {
            sep_mail_value = separate_mail.isChecked();
            }

        if(getAppConfig().cfg().use_sso())
            {
            String err_msg = "";
            Boolean user_logged_in = User.isUserLoggedin(this);
            Boolean has_error = true;

            // The email check is skipped for logged-in users and when the switch is checked; a
            // guest with the switch on needs only a description.
            if(!user_logged_in && !sep_mail_value && !Utils.isValidEmail(email_value))
            {
                err_msg = getResources().getString(R.string.register_error_email);
                Toast.makeText(this, err_msg, Toast.LENGTH_LONG).show();
            }
            else if(desc_value.equals(""))
            {
                    // register_error_no_val has its %s replaced with the label of the missing
                    // field.
                    err_msg = getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.leserreporter_description));
                    Toast.makeText(this, err_msg, Toast.LENGTH_LONG).show();
            }
            else
            {
                has_error = false;
            }

            if(!has_error)
                {
                ArrayList<UGCAttachment> list_param = attachment_list;
                // An empty attachment list is sent as null.
                if(list_param.size() == 0)
                    {
                    list_param = null;
                    }

                showProgressDialog(getString(R.string.leserreporter_data_uploading));

                // The devApiActive preference selects the URL variant that Utils.get_versioned_url
                // builds.
                boolean dev_api = SharedPreferencesCache.getBoolean(this, "devApiActive", false);
                String upload_url = Utils.get_versioned_url(this, getString(R.string.url_api_leserreporter), dev_api);

                if(user_logged_in)
                    {
                    UserObject user = User.getUserData(this);

                    // Both upload branches run on the shared thread pool; apiResponseReceived
                    // hides the progress dialog when a UGC_UPLOAD_FINISHED reply arrives.
                    UgcUploadTask post = new UgcUploadTask(
                            this, desc_value, sep_mail_value,
                            list_param, upload_cache_dir.getAbsolutePath(), null,
                            user.user_login, user.token, user.hash, user.wp_cookiename, user.wp_cookie);
                    post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, upload_url);
                    }
                else
                    {
                    UgcUploadTask post = new UgcUploadTask(
                            this, desc_value, sep_mail_value,
                            list_param, upload_cache_dir.getAbsolutePath(), email_value,
                            null, null, null, null, null);

                    post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, upload_url);
                    }
                }
            }
        else
            {
            EditText title = (EditText) Utils.findViewById(this, "leserreporter_title");
            EditText kw = (EditText) Utils.findViewById(this, "leserreporter_keywords");
            EditText user = (EditText) Utils.findViewById(this, "leserreporter_username");


            String title_value = title.getText().toString().trim();
            String kw_value = kw.getText().toString().trim();
            String user_value = user.getText().toString().trim();


            String err_msg = "";
            Boolean has_error = true;
            if(title_value.equals(""))
                {
                err_msg = getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.leserreporter_title_hint));
                Toast.makeText(this, err_msg, Toast.LENGTH_LONG).show();
                }
            else if(desc_value.equals(""))
                {
                err_msg = getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.leserreporter_description));
                Toast.makeText(this, err_msg, Toast.LENGTH_LONG).show();
                }
            else if(user_value.equals(""))
                {
                err_msg = getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.forum_comment_name));
                Toast.makeText(this, err_msg,Toast.LENGTH_LONG).show();
                }
            else if(email_value.equals(""))
                {
                err_msg = getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.leserreporter_email));
                Toast.makeText(this, err_msg,Toast.LENGTH_LONG).show();
                }
            else if(!Utils.isValidEmail(email_value))
                {
                err_msg = getResources().getString(R.string.register_error_email);
                Toast.makeText(this, err_msg,Toast.LENGTH_LONG).show();
                }
            else
                {
                has_error = false;
                }


            if(!has_error)
                {
                ArrayList<UGCAttachment> list_param = attachment_list;
                if(list_param.size() == 0)
                    {
                    list_param = null;
                    }

                showProgressDialog(getString(R.string.leserreporter_data_uploading));

                boolean dev_api = SharedPreferencesCache.getBoolean(this, "devApiActive", false);
                String upload_url = Utils.get_versioned_url(this, getString(R.string.url_api_leserreporter), dev_api);

                // This constructor form carries title, keywords and username; keywords are
                // optional, since only empty title, description, username and email are rejected.
                UgcUploadTask post = new UgcUploadTask(this, title_value, desc_value, kw_value,
                        user_value, email_value,
                        list_param, upload_cache_dir.getAbsolutePath());

                post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, upload_url);
                }
            }
        }

    /**
     * Shows the current total and MAX_SIZE_ALL, both converted with Utils.to_megabyte and printed
     * with two decimals; String.format uses the default locale, so the decimal separator follows
     * the device.
     */
    private void set_upload_size_count(float ul_size_bytes)
        {
        TextView ul_max = findViewById(R.id.leserreporter_ul_max);
        ul_max.setText(String.format("%.2f", Utils.to_megabyte(ul_size_bytes)) + "MB / " + String.format("%.2f", Utils.to_megabyte(MAX_SIZE_ALL)) + "MB");
        }

    /**
     * Builds <cacheDir>/videoshrinker/ugccache and creates or empties it, so files from earlier
     * sessions do not stay behind.
     */
    private void handle_tmp_uploadfolder()
        {
        String tmp_dir = getCacheDir() + "/videoshrinker/";
        File upload_place = new File(tmp_dir);
        upload_cache_dir = new File(upload_place, "/ugccache/");
        createDirectory(upload_cache_dir);


        }

    // creates the directory or empties it if it already exists
    private void createDirectory(File temp_dir) throws IllegalStateException {
        // A missing directory is created along with its parents, and a failed mkdirs throws, which
        // aborts onCreate. An existing directory is emptied of its direct entries; File.delete
        // leaves non-empty subdirectories in place.
        if (!temp_dir.exists()) {
            boolean result = temp_dir.mkdirs();
            if (!result) {
                throw new IllegalStateException("Check if you've added permissions in AndroidManifest.xml: \n" +
                        "<uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\"/> \n");
            }
        } else {
            File[] flist = temp_dir.listFiles();
            if (flist != null) {
                for (File file : flist) {
                    file.delete();
                }
            }
        }
        }

    private void set_text_edit_line_restriction()
        {
        EditText desc = (EditText) findViewById(R.id.leserreporter_description);

        desc.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                int editTextLineCount = desc.getLineCount();
                if (editTextLineCount > editor_max_lines) {
                        // nothing happens, more lines are allowed
                    }
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                }
                });
                }
    /**
     * Prefills the email for a logged-in user and, if the switch exists, ties the email field to
     * it: checked makes the field non-focusable and grey, unchecked makes it editable again.
     * submit reads the same switch to skip email validation.
     */
    private void set_email_edit_switch()
        {
        Switch separate_mail = (Switch) Utils.findViewById(this, "leserreporter_switch");
        EditText leserreporter_email = (EditText) findViewById(R.id.leserreporter_email);
        if(User.isUserLoggedin(this))
            {
            UserObject user = User.getUserData(this);
            leserreporter_email.setText(user.user_email);
            }

        if(separate_mail != null)
            {
            ActivityLeserreporter ctx = this;
            separate_mail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                EditText email_field = leserreporter_email;
                View email_field_background = Utils.findViewById(ActivityLeserreporter.this,"leserreporter_email_background");

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                    if (isChecked)
                        {
                        email_field.setFocusable(false);
                        email_field.setFocusableInTouchMode(false);
                        email_field.setBackgroundColor(ContextCompat.getColor(ctx, R.color.light_gray));
                        email_field.setHintTextColor(getResources().getColor(R.color.dark_grey));
                        email_field.setTextColor(getResources().getColor(R.color.dark_grey));
                        if (email_field_background != null)
                            {
                            email_field_background.setBackgroundColor(ContextCompat.getColor(ctx, R.color.light_gray));
                            }
                        }
                    else
                        {
                        email_field.setFocusable(true);
                        email_field.setFocusableInTouchMode(true);
                        // #00FFFFFF has zero alpha, so the field itself becomes transparent while
                        // the surrounding view gets the stroke drawable.
                        email_field.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                        email_field.setHintTextColor(getResources().getColor(R.color.black));
                        email_field.setTextColor(getResources().getColor(R.color.black));
                        if (email_field_background != null)
                            {
                            email_field_background.setBackground(getResources().getDrawable(R.drawable.background_stroke));
                            }
                        }
                    }
                });
                }

        }

    /**
     * Produces a name such as "volAT_image0.4821...": the prefix followed by the decimal string of
     * Math.random(), with no file extension.
     */
    public String genName()
    {
        String rnd_number = "" + Math.random();
        String real_name = "volAT_image";
        real_name += rnd_number;
        return real_name;
    }

    /**
     * Creates a thumbnail attachment of size 0 and hands the source and target clips to
     * VideoShrinkerTask, targeting upload_cache_dir under the source file name. The target size
     * comes from a retrieved frame: a height above 360 is divided by 3 along with the width, so
     * 1920x1080 becomes 640x360, while a 640x360 source keeps its size.
     */
    private UGCAttachment get_ugc_attachment_video(String file_path)
        {
        showProgressDialog(getString(R.string.leserreporter_shrinking_in_progress));
        // get thumb
        // build mp4 file

        String name = get_img_name(file_path);
        // The MINI_KIND thumbnail becomes the preview bitmap; the frame retrieved below only
        // supplies dimensions.
        Bitmap retval = ThumbnailUtils.createVideoThumbnail(file_path, MediaStore.Images.Thumbnails.MINI_KIND);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file_path);
        Bitmap bmp = retriever.getFrameAtTime();
        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }

        // set final size
        int final_height = bmp.getHeight();
        int final_width = bmp.getWidth();

        int max_size = 360;
        if(final_height > max_size)
            {
            final_height = final_height / 3;
            final_width = final_width / 3;
            }

        Clip input = new Clip(file_path);

        ApplicationInfo app_info = getApplicationInfo();
        File base_path = new File(app_info.dataDir);
        String final_path_mp4 = upload_cache_dir.getAbsolutePath() + "/" + name;
        Clip output = new Clip(final_path_mp4);

        // Output settings for the FFmpeg clip: 30 fps, libx264 video, and the audio stream copied
        // unchanged.
        output.videoFps = "30";
        output.width = final_width;
        output.height = final_height;
        output.videoCodec = "libx264";
        output.audioCodec = "copy";

        // Created with size 0 and passed into the task together with the clips.
        UGCAttachment final_attachment = new UGCAttachment(retval, 0, TYPE_VIDEO, name);
        VideoShrinkerTask shrinker_task = new VideoShrinkerTask(base_path, this, input, output, final_path_mp4, this, final_attachment);
               
        // run ffmpeg to convert
        shrinker_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        return final_attachment;
        }


    /**
     * Decodes the file, caps it with Utils.limitBitmapSize at MAX_LENGTH_IMAGE, rotates it upright
     * according to EXIF, saves it as a PNG in the cache dir, and returns an attachment whose size
     * is the saved file's length.
     */
    private UGCAttachment get_ugc_attachment_image(String file_path)
        {
        File img_file = new File(file_path);
        // decode the image
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap = BitmapFactory.decodeFile(img_file.getAbsolutePath(), options);

        // limit if necessary
        bitmap = Utils.limitBitmapSize(bitmap, MAX_LENGTH_IMAGE, false);

        // If the EXIF data cannot be read, orientation stays normal and the image is kept
        // unrotated.
        ExifInterface ei = null;
        try{  ei = new ExifInterface(file_path); }
            catch (IOException e) {
                Log.e(TAG, "onActivityResult threw on new ExifIneterface", e);
            }

            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if(ei != null)
                {
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }

            float bmp_rotate = 0;
            if (ExifInterface.ORIENTATION_ROTATE_90 == orientation) {
                bmp_rotate = 90f;
            } else if (ExifInterface.ORIENTATION_ROTATE_180 == orientation) {
                bmp_rotate = 180f;
            } else if (ExifInterface.ORIENTATION_ROTATE_270 == orientation) {
                bmp_rotate = 270f;
            }

            // Only the three pure rotations cause a turn; mirrored orientations leave bmp_rotate
            // at 0 and the bitmap unchanged.
            if (bmp_rotate > 1) {
                bitmap = Utils.rotateBitmap(bitmap, bmp_rotate, true);
            }
            String name = get_img_name(file_path);
            int size = save_bmp_to_temp(bitmap, name);

        return new UGCAttachment(bitmap, size, TYPE_IMG, name);
        }

    /**
     * Writes the bitmap as a PNG to upload_cache_dir/name and returns the file length in bytes;
     * any exception leaves the size at 0.
     */
    private int save_bmp_to_temp(Bitmap bitmap, String name)
        {
        FileOutputStream out = null;
        int size = 0;

        try {

            String new_path = upload_cache_dir.getPath() + "/" +  name;
            out = new FileOutputStream(new_path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored

            File file = new File(new_path);
            size = (int)file.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                if (out != null)
                    {
                    out.close();
                    }
                }
                catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            }
            return size;
        }




    /**
     * Returns the last segment after '/', so "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with no
     * slash splits into one piece and gives null.
     */
    private String get_img_name(String file_path)
        {
        String[] splitted = file_path.split("/");
        int len = splitted.length;
        if(len > 1)
            {
            return splitted[len-1];
            }

        return null;
        }

    /**
     * Space-separated list, "jpg jpeg png mp4 " with a trailing space, appended to the
     * unsupported-type toast.
     */
    private String get_supported_files_as_string()
        {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < SUPPORTED_FILE_TYPES.length; i++)
            {
            String type = SUPPORTED_FILE_TYPES[i];
            sb.append(type + " ");
            }
        return sb.toString();
        }

    /**
     * An exact, case-sensitive match against the extension list; null (no known extension) is
     * not supported.
     */
    private boolean is_supported_mime_type(String mime_type)
        {
        for(int i = 0; i < SUPPORTED_FILE_TYPES.length; i++)
            {
            String type = SUPPORTED_FILE_TYPES[i];
            if(type.equals(mime_type))
                {
                return true;
                }
            }

        return false;
        }

    /**
     * Waits 100 ms so the newly added row has been laid out before scrolling to the right edge.
     */
    private void scroll_to_end(final HorizontalScrollView hsv)
        {
        hsv.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsv.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100L);
        }

    /**
     * Asks the content resolver for the URI's MIME type and maps it to an extension, so image/png
     * becomes png.
     */
    public String getMimeType(Uri uri) {
        String mime = getContentResolver().getType(uri);
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
    }


    /**
     * For a URI from that one provider authority, decodes the stream into a bitmap and inserts it
     * into MediaStore, returning the new item's URI string so getRealPathFromUrl can find a file
     * path. A URI containing "video", any other authority, an undecodable stream or a missing file
     * yields null, and the caller then uses the original URI.
     */
    public String tryDownloadGoogleCloudItem(Context context, Uri uri) {
        String final_uri = null;
        if(uri.getAuthority().equals("com.google.android.apps.photos.contentprovider")) {
            String str = uri.toString();

            if(str.contains("video"))
                {
                return null;
                }

            InputStream inputstr = null;
            try {
               inputstr = context.getContentResolver().openInputStream(uri);
                Bitmap bi = BitmapFactory.decodeStream(inputstr);

                if (bi != null)
                    {

                    final_uri = writeToTempImageAndGetPathUrl(context, bi);

                    }
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } finally {
                try {
                    if (inputstr != null) {
                        inputstr.close();
                    }
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }

            }

        }


        return final_uri;
    }

    /**
     * Returns the URI string from MediaStore.Images.Media.insertImage, which adds the bitmap to
     * the shared image collection under the title "Title" and returns null when the insert fails.
     */
    public String writeToTempImageAndGetPathUrl(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path;
    }


    /**
     * Reads the MediaStore DATA column from the first row for the URI. Any failure, such as a null
     * cursor, no matching row or a missing column, is caught and returns null, and the cursor is
     * closed in every case.
     */
    public String getRealPathFromUrl(Context context, String uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(Uri.parse(uri), proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String ret_str = cursor.getString(column_index);


            return ret_str;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public String getTag() {
        return this.TAG;
    }

    @Override
    public void apiResponseReceived(String response, int requestId) {
        // Success is recognized by an "id" or "post_id" key, and the screen then closes. Any other
        // answer, JSON or not, shows the failure toast.
        if (requestId == UGC_UPLOAD_FINISHED) {
            // The dialog is hidden first, so it closes on success and failure alike.
            hideProgressDialog();
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.has("id") || jObj.has("post_id")) {
                    Toast.makeText(this,  getString(R.string.leserreporter_data_uploaded), Toast.LENGTH_LONG).show();
                    finish(); // go to previous activity...
                } else {
                    Toast.makeText(this,  getString(R.string.leserreporter_data_upload_fail), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this,  getString(R.string.leserreporter_data_upload_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * recreate runs onCreate again, which empties upload_cache_dir and starts a new, empty
     * attachment_list.
     */
    public void restartActivity() {
        this.recreate();
    }

    /**
     * Navigation requests are ignored on this screen.
     */
    @Override
    public void navigateTo(String page_url, String posttitle, String teaser, int position) {
        return;
    }

}
