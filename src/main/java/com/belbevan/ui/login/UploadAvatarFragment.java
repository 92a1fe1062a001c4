/*
 * Shows an avatar and lets the user replace it. The image comes from a URL passed in the arguments
 * or from a Uri picked later; a picked Uri takes precedence and is what getAvatarUri and
 * containsNewAvatar report. A tap opens a chooser of gallery apps plus, when possible, a camera
 * writing to a new file. The host activity turns that result into a BeginCrop event, which starts
 * a square crop into a cache file, and the crop result comes back as HandleCrop, which stores the
 * cropped Uri and reloads the image. Both values are kept in the saved state across recreation.
 */
package com.belbevan.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseFragment;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoUtils;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadAvatarFragment extends BaseFragment {

    /**
     * file: Uri string of the last camera output file; BeginCrop falls back to it when the result
     * intent carries no data.
     */
    String mCurrentPhotoPath;
    @Bind(R.id.avatar_image)
    ImageView mAvatar;
    @Bind(R.id.avatar_text)
    TextView mAvatarText;
    /**
     * URL of an existing avatar; it is cleared once a new Uri is shown.
     */
    private String mImageStringUrl;
    /**
     * Newly picked or cropped image; it stays null until the user picks one.
     */
    private Uri mImageUri;

    /**
     * setImageFromUri loads into the view this returns, while setImageFromString always loads into
     * mAvatar.
     */
    protected ImageView getAvatarImageView() {
        return mAvatar;
    }

    public static Fragment newInstance() {
        UploadAvatarFragment fragment = new UploadAvatarFragment();
        return fragment;
    }

    /**
     * An empty or null url leaves the arguments unset, so the placeholder is shown.
     */
    public static Fragment newInstance(String url) {
        UploadAvatarFragment fragment = new UploadAvatarFragment();
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_initial_uri", url);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, getLayoutRes());
    }

    protected int getLayoutRes() {
        return R.layout.fragment_upload_avatar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before initViews, which decides what to display from the fields
        // they fill.
        readArguments(savedInstanceState);
        initViews();
    }

    protected void initViews() {
        // A picked Uri gets the upload caption and an existing URL the change caption; with
        // neither, the placeholder shows alongside the layout's own caption.
        if (mImageUri != null) {
            setImageFromUri();
            mAvatarText.setText(R.string.upload_avatar);
        } else if (mImageStringUrl != null) {
            setImageFromString();
            mAvatarText.setText(R.string.change_avatar);
        } else {
            mAvatar.setImageResource(R.drawable.avatar_placeholder);

        }

        // Relative compound drawables need API 17, so older devices get no camera icon at the
        // caption's end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mAvatarText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_camera, 0);
        }
    }

    private void setImageFromString() {
        // An empty URL loads nothing and leaves the view as the layout set it.
        if (!TextUtils.isEmpty(mImageStringUrl)) {
            prepareImageViewForRealContent();
            picassoRequestCreatorFromString().into(mAvatar);
        }
    }

    /**
     * Subclasses may add transforms to this builder; fit waits until the view is measured and
     * sizes the image to it.
     */
    protected RequestCreator picassoRequestCreatorFromString() {
        return Picasso.with(getActivity())
                .load(mImageStringUrl)
                .placeholder(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder)
                .fit()
                .transform(PicassoUtils.ROUNDED_TRANSFORMATION);
    }

    protected RequestCreator picassoRequestCreatorFromUri() {
        return Picasso.with(getActivity())
                .load(mImageUri)
                .placeholder(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder)
                .fit()
                .transform(PicassoUtils.ROUNDED_TRANSFORMATION);
    }


    public boolean containsNewAvatar() {
        return mImageUri != null;
    }

    private void readArguments(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. The URL is restored only when no Uri was
        // saved, which matches initViews, where a Uri would replace it anyway.
        if (savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable("extra_photo_path");
            if (mImageUri == null) {
                mImageStringUrl = savedInstanceState.getString("extra_initial_uri");
            }
        } else if (getArguments() != null && getArguments().containsKey("extra_initial_uri")) {
            mImageStringUrl = getArguments().getString("extra_initial_uri");
        }
    }

    protected void setImageFromUri() {
        mImageStringUrl = null; //ignore String if new Uri is available
        prepareImageViewForRealContent();
        picassoRequestCreatorFromUri().into(getAvatarImageView());
    }

    protected void prepareImageViewForRealContent() {
        mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public Uri getAvatarUri() {
        return mImageUri;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those readArguments reads; an empty URL is not saved, so after recreation
        // it reads back as null.
        if (mImageUri != null) {
            outState.putParcelable("extra_photo_path", mImageUri);
        }
        if (!TextUtils.isEmpty(mImageStringUrl)) {
            outState.putString("extra_initial_uri", mImageStringUrl);
        }
    }

    @OnClick({R.id.avatar_image, R.id.avatar_text})
    void onNewAvatar() {
        dispatchPictureIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A gallery pick starts a crop; a crop result is handled for every result code, so
        // handleCrop can report errors.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    private void beginCrop(Uri source) {
        // The output is always the same cache file, overwritten by each crop. The crop is started
        // from the activity, so its result reaches the activity's onActivityResult.
        Uri outputUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(getActivity());
    }

    private void handleCrop(int resultCode, Intent result) {
        // A cancelled crop matches neither branch and leaves the displayed image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            mImageUri = Crop.getOutput(result);
            // Force Picasso to ignore its cache when loading the
            // cropped picture. Url is the same but contents are different.
            PicassoUtils.clearCache(Picasso.with(getActivity()));
            setImageFromUri();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity().getApplicationContext(), Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile puts random characters between this prefix and the .jpg suffix, so two
        // shots in the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the camera output path for cropping later
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void dispatchPictureIntent() {
        List<Intent> cameraIntents = new ArrayList<>();

        // The camera is offered only when an app can handle the capture intent and the output file
        // could be created; an IOException is printed and the camera is left out of the choices.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, getResources().getConfiguration().orientation);
                cameraIntents.add(takePictureIntent);
            }
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            galleryIntent.setAction(Intent.ACTION_PICK);
        }
        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.picture_select_source));
        // The camera shows up as an extra choice next to the gallery apps. The array is empty
        // when no camera app resolves or no file was made.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, 2);
    }

    public void onEventMainThread(BeginCrop beginCrop) {
        // A result with data means a gallery pick; otherwise the camera wrote to
        // mCurrentPhotoPath. mImageUri is set to the source right away, so containsNewAvatar
        // reports true before the crop finishes.
        if (beginCrop.intent != null && beginCrop.intent.getData() != null) {
            // New image picked from gallery
            mImageUri = beginCrop.intent.getData();
        } else if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
            // Use image shot with the camera
            mImageUri = Uri.parse(mCurrentPhotoPath);
        }

        if (mImageUri != null) {
            beginCrop(mImageUri);
        }
    }

    public void onEventMainThread(HandleCrop handleCrop) {
        handleCrop(handleCrop.resultCode, handleCrop.data);
    }

    /**
     * Event carrying a crop result from the host activity to handleCrop.
     */
    public static class HandleCrop {
        int resultCode;
        Intent data;

        public HandleCrop(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Event carrying a chooser result from the host activity; its handler accepts a null intent or
     * one without data.
     */
    public static class BeginCrop {
        Intent intent;

        public BeginCrop(Intent intent) {
            this.intent = intent;
        }
    }
}
