/*
 * Lets the user pick or photograph an image of a shopping list and add a note, then hands both to
 * ReviewSendPage through LoginPrefs. pickImage asks for the storage and camera permissions and
 * starts a chooser from the given fragment. That fragment's onActivityResult passes the result to
 * pickedImage to get a bitmap. Here the bitmap is shown and copied to a cache file, whose path is
 * saved when the user continues. Continuing without a chosen shop sends the user back to the shop
 * list instead.
 */
package com.elvoto.enmart;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoto.enmart.compressor.FileUtil;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.utils.BaseFragment;
import com.elvoto.enmart.utils.CameraUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

/**
 * First step of an image order, shown by HomePage for ACTIVITY_ID_TAG 0: an image of the list and
 * a note, stored in LoginPrefs for ReviewSendPage. INTENT_CODE (10 from an empty shop, 11 from
 * ShopsPage's upload button) only picks the heading.
 */
public class UploadImage extends BaseFragment {

    private ImageView imageView;
    private EditText note;
    /**
     * Null until an image is picked; its presence decides ORDER_TYPE, so a note alone can still be
     * sent.
     */
    private File imageFile;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.upload_image, container, false);
        imageView = rootView.findViewById(R.id.upload_image_view);
        note = rootView.findViewById(R.id.upload_image_note);
        TextView heading = rootView.findViewById(R.id.upload_image_heading);
        // With no arguments the code defaults to 0; a code that matches neither constant leaves
        // the layout's own heading.
        int intentCode = getArguments() != null ? getArguments().getInt("INTENT_CODE") : 0;
        if (intentCode == Constants.EMPTY_INVENTORY_INTENT) {
            heading.setText("This shop has no products listed. Send an image of your list");
        } else if (intentCode == Constants.NORMAL_INVENTORY_INTENT) {
            heading.setText("Send an image of your list");
        }
        rootView.findViewById(R.id.upload_image_pick_button).setOnClickListener(v -> pickImage(this));
        rootView.findViewById(R.id.upload_image_continue).setOnClickListener(v -> continueOrder());
        return rootView;
    }

    /**
     * Asks for the storage and camera permissions as ShopsPage asks for its call permission, then
     * opens the gallery/camera chooser. MyAccount picks its photo this way too.
     */
    static void pickImage(final Fragment fragment) {
        // Throws if the fragment is no longer attached to an activity.
        final Activity activity = Objects.requireNonNull(fragment.getActivity());
        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The chooser opens only when both permissions are granted. A plain denial
                        // does nothing, and a permanent one offers the settings page.
                        if (report.areAllPermissionsGranted()) {
                            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                            Intent chooser = Intent.createChooser(gallery, Constants.pick_image_intent_chooser_title);
                            // The camera capture intent is offered beside the gallery apps, and
                            // its result comes back under the same request code.
                            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
                            // Started from the fragment, not the activity, so the result reaches
                            // that fragment's onActivityResult.
                            fragment.startActivityForResult(chooser, Constants.PICK_IMAGE_CHOOSER_REQUEST_CODE);
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            new AlertDialog.Builder(activity).setTitle("Permissions required!")
                                    .setMessage("App needs few permissions to work properly. Grant them in settings.")
                                    .setPositiveButton("GOTO SETTINGS", (dialog, which) -> CameraUtils.openSettings(activity))
                                    .setNegativeButton(R.string.dismiss, (dialog, which) -> {
                                    }).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing lets the system permission dialog show again without a
                        // rationale screen of the app's own.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * The image picked through pickImage: the gallery's uri, else the camera's thumbnail; null when
     * the result is another one or nothing was picked.
     */
    static Bitmap pickedImage(Context context, int requestCode, int resultCode, Intent data) {
        // Results of other requests, cancels and empty intents give null, so callers can pass
        // every result here.
        if (requestCode != Constants.PICK_IMAGE_CHOOSER_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        // A camera capture with no output uri returns only a small thumbnail in the "data" extra.
        if (data.getData() == null) {
            return data.getParcelableExtra("data");
        }
        // The stream is closed on both paths; a stream that is not an image decodes to null.
        try (InputStream inputStream = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = pickedImage(getContext(), requestCode, resultCode, data);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // ReviewSendPage shows and uploads this copy, which the app owns.
            imageFile = FileUtil.bitmapToFile(getContext(), bitmap);
        }
    }

    private void continueOrder() {
        Activity activity = Objects.requireNonNull(getActivity());
        SharedPreferences prefs = activity.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        // BUSINESS_ID is the shop chosen for the order; without it the order cannot go on.
        if (prefs.getString("BUSINESS_ID", null) == null) {
            // No shop yet (the drawer's Home): ShopsPage's upload button brings the user back here.
            Toast.makeText(activity, "Choose a shop for your order", Toast.LENGTH_SHORT).show();
            // Back here swaps in HomeScreen through showShopList.
            onBackPressed();
            return;
        }
        // Each continue overwrites all three keys, so an earlier image path is cleared when no
        // image was picked this time.
        prefs.edit().putBoolean("ORDER_TYPE", imageFile != null)
                .putString("ORDER_IMAGE_URI", imageFile == null ? null : imageFile.getAbsolutePath())
                .putString("ADDITIONAL_NOTES", note.getText().toString())
                .apply();
        startActivity(new Intent(activity, ReviewSendPage.class));
        // ReviewSendPage starts a new HomePage when it goes back.
        activity.finish();
    }

    @Override
    public boolean onBackPressed() {
        return showShopList();
    }
}
