/*
 * Loads the signed-in user's profile and photo from the server when the view is created. The user
 * can edit the first name and email or pick a new photo, and each change is sent back. The user id
 * read from LoginPrefs keys every request. userVO holds the last profile the server returned, so a
 * save sends it back with only the edited fields changed. Successful saves and uploads also update
 * HomePage's drawer header, found through the activity's nav_view.
 */
package com.elvoto.enmart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoto.enmart.compressor.FileUtil;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.utils.BaseFragment;
import com.enmeds.model.UserVO;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's profile (get-user-info) and photo (download-image-using-userid). Saves name and email
 * (update-info) and a new photo (upload-image-using-userid), and shows them in the drawer header.
 */
public class MyAccount extends BaseFragment {

    private View rootView;
    private EditText name, email;
    private TextView mobile;
    private ImageView photo;
    private String userId;
    /**
     * Starts empty so that a save made before the profile loads still has an object to fill; it is
     * replaced by the server's copy once get-user-info answers.
     */
    private UserVO userVO = new UserVO();

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_account, container, false);
        // Null when no USER_ID was stored; each of the four requests in this fragment is built
        // from this value.
        userId = Objects.requireNonNull(getActivity()).getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).getString("USER_ID", null);
        name = rootView.findViewById(R.id.my_account_name);
        email = rootView.findViewById(R.id.my_account_email);
        mobile = rootView.findViewById(R.id.my_account_mobile);
        photo = rootView.findViewById(R.id.my_account_image);
        // The picker's result comes back through this fragment's onActivityResult, because
        // pickImage starts the chooser from the fragment it is given.
        photo.setOnClickListener(v -> UploadImage.pickImage(this));
        rootView.findViewById(R.id.my_account_save).setOnClickListener(v -> saveProfile());
        // The two requests run in parallel and may answer in either order; each one fills only its
        // own views.
        getUserProfileInfo();
        downloadProfileImage();
        return rootView;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getUserProfileInfo() {
        HttpApi api = ApiInterface.getClient(Objects.requireNonNull(getActivity())).create(HttpApi.class);
        api.getUserDatas(userId).enqueue(new Callback<UserVO>() {
            @Override
            public void onResponse(Call<UserVO> call, Response<UserVO> response) {
                // A failed status or an empty body leaves the fields as they were and shows no
                // message; only a network failure shows one.
                if (response.isSuccessful() && response.body() != null) {
                    userVO = response.body();
                    name.setText(userVO.getFirstName());
                    email.setText(userVO.getEmailId());
                    mobile.setText(userVO.getMobileNo());
                }
            }

            @Override
            public void onFailure(Call<UserVO> call, Throwable t) {
                Snackbar.make(rootView, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downloadProfileImage() {
        HttpApi api = ApiInterface.getClient(Objects.requireNonNull(getActivity())).create(HttpApi.class);
        api.downloadProfileImage(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A body that does not decode as an image gives a null bitmap, which clears the
                // view.
                if (response.isSuccessful() && response.body() != null) {
                    photo.setImageBitmap(BitmapFactory.decodeStream(response.body().byteStream()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar.make(rootView, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void saveProfile() {
        // Only the first name is required; the email is sent trimmed, as typed, even when it is
        // empty.
        if (StringUtils.isBlank(name.getText())) {
            name.setError("Enter first name");
            return;
        }
        // The id comes from LoginPrefs rather than from the loaded profile, so a save still
        // carries it if get-user-info never answered.
        userVO.setUserId(UUID.fromString(userId));
        userVO.setFirstName(name.getText().toString().trim());
        userVO.setEmailId(email.getText().toString().trim());
        HttpApi api = ApiInterface.getClient(Objects.requireNonNull(getActivity())).create(HttpApi.class);
        api.updateProfile(userVO).enqueue(new Callback<UserVO>() {
            @Override
            public void onResponse(Call<UserVO> call, Response<UserVO> response) {
                // The header is set from userVO, which holds the values just sent, not from the
                // response body.
                if (response.isSuccessful()) {
                    ((TextView) headerView(R.id.profile_name)).setText(userVO.getFirstName());
                    ((TextView) headerView(R.id.profile_mail_id)).setText(userVO.getEmailId());
                    Snackbar.make(rootView, "Profile updated", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(rootView, "Failed", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserVO> call, Throwable t) {
                Snackbar.make(rootView, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pickedImage returns null for other request codes, a cancelled picker or an unreadable
        // image, so those results end here.
        final Bitmap bitmap = UploadImage.pickedImage(getContext(), requestCode, resultCode, data);
        if (bitmap == null) {
            return;
        }
        // The bitmap is written to a new JPEG in the cache folder, because the multipart body is
        // built from a file.
        File file = FileUtil.bitmapToFile(getContext(), bitmap);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData(Constants.IMAGE_UPLOAD_FILE_NAME, file.getName(), requestFile);
        HttpApi api = ApiInterface.getClient(Objects.requireNonNull(getActivity())).create(HttpApi.class);
        api.uploadProfileImage(body, userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Both the page and the drawer header show the new photo only after the server
                    // accepts it.
                    photo.setImageBitmap(bitmap);
                    ((ImageView) headerView(R.id.user_profile_image)).setImageBitmap(bitmap);
                    Snackbar.make(rootView, "Profile photo updated", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(rootView, "Failed", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar.make(rootView, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    // A view of HomePage's drawer header, which shows the profile.
    private View headerView(int id) {
        // Throws if the fragment is detached; the drawer header is the first header view of
        // nav_view.
        NavigationView navigationView = Objects.requireNonNull(getActivity()).findViewById(R.id.nav_view);
        return navigationView.getHeaderView(0).findViewById(id);
    }

    @Override
    public boolean onBackPressed() {
        return showShopList();
    }
}
