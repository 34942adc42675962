/*
 * Collects a driver's name, ID number and license photo into a shared DataCarInfo and controls
 * when the Next button is enabled. onCreateView binds the views, fills them from carInfo and
 * checks Next. Later events check Next again: text edits, an asynchronously loaded stored image,
 * or a new photo. The photo comes from the gallery or the camera through SelectImageDialog, after
 * a runtime permission request if one is needed. onActivityResult passes the image Uri to
 * getImage, which stores it in carInfo, and pressing Next writes edited text back and calls the
 * subclass's onNext.
 */
package com.talnovio.chuxing.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataCarInfo;
import com.talnovio.chuxing.dialog.SelectImageDialog;
import com.talnovio.chuxing.enums.EnumApplyStatus;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.image.BitmapUtils;
import com.tools.image.LoadImage;
import com.tools.typefilter.DateToString;

import java.io.File;
import java.util.Date;

/**
 * Abstract so the hosting screen decides what Next does. It keeps the caller's carInfo reference
 * and writes into its fields directly, so the caller sees every edit made here.
 */
public abstract class ApproveUserFragment extends Fragment implements View.OnClickListener, TextWatcher {

    private static final String TAG = ApproveUserFragment.class.getName();

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult to tell
     * a gallery pick from a camera capture.
     */
    public static final int REQUESTCODE_OPEN_PICTRUE = 1;
    public static final int REQUESTCODE_OPEN_CAMERA = 2;

    /**
     * Permission request codes, kept distinct from the activity request codes, matched in
     * onRequestPermissionsResult to resume the action that asked for permission.
     */
    private static final int CODE_FOR_WRITE_PERMISSION = 3;
    private static final int OPEN_CAMERA_PERMISSION = 4;

    private EditText editName;
    private EditText editNumber;
    private ImageView imageDrivers;
    private Button buttonUpdate;
    private Button buttonNext;

    /**
     * Set in openCamera before the capture starts. The camera writes to this location, so
     * onActivityResult reads the photo from here rather than from the result Intent.
     */
    private Uri cameraUri = null;
    /**
     * Set to true when Next finds edited text. Nothing in this class resets it, so after one
     * change every later onNext call receives true.
     */
    private boolean isChange = false;
    private DataCarInfo carInfo;

    /**
     * carInfo must be non-null, because showDefaultValue and showNextButton dereference it without
     * checking.
     */
    public ApproveUserFragment(DataCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.fragment_approve_user, container, false);

        imageDrivers = (ImageView) view.findViewById(R.id.image_drivers);
        buttonUpdate = (Button) view.findViewById(R.id.button_update_image);
        buttonNext = (Button) view.findViewById(R.id.button_next);
        imageDrivers = (ImageView) view.findViewById(R.id.image_drivers);
        editName = (EditText) view.findViewById(R.id.edit_name);
        editNumber = (EditText) view.findViewById(R.id.edit_number);

        buttonUpdate.setOnClickListener(this);
        imageDrivers.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        editName.addTextChangedListener(this);
        editNumber.addTextChangedListener(this);

        // The ID field gets its input filter here; showNextButton separately requires more than 17
        // characters in it.
        OtherUtil.setEditIdCardFilter(editNumber);

        // Default values are filled in before Next is checked, so the button's first state
        // reflects the pre-filled text and any cached image.
        showDefaultValue();
        showNextButton();
        return view;
    }

    protected void showDefaultValue() {
        // Empty fields become an empty string. Because the text listeners are already attached,
        // each setText also triggers onTextChanged and a Next check.
        editName.setText(carInfo.driver_name.isEmpty()? "" : carInfo.driver_name.get());
        editNumber.setText(carInfo.driver_number.isEmpty() ? "": carInfo.driver_number.get());

        // Loading is asynchronous. The result is stored in carInfo and Next is checked again.
        if (!carInfo.driver_card_url.isEmpty()) {
            LoadImage.get().load(carInfo.driver_card_url.get(), new LoadImage.LoadingListener<ImageView>(imageDrivers) {
                @Override
                protected void onLoadingFinish(String key, Drawable image, ImageView objcet) {
                    objcet.setImageDrawable(image);
                    carInfo.imageDriver = image;
                    imageDrivers.setImageDrawable(carInfo.imageDriver);
                    buttonUpdate.setVisibility(View.GONE);
                    showNextButton();
                }
            });
        }

        // A drawable kept from an earlier pass is shown at once. If a URL is also set, the
        // asynchronous load replaces it when it finishes.
        if (carInfo.imageDriver != null) {
            imageDrivers.setImageDrawable(carInfo.imageDriver);
            buttonUpdate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.button_next == id) {
            String name = editName.getText().toString();
            // A field is written only when its text differs from the stored value, so pressing
            // Next without edits leaves isChange as it was.
            if (!carInfo.driver_name.equals(name)) {
                carInfo.driver_name.set(name);
                isChange = true;
            }

            String idcard = editNumber.getText().toString();
            if (!carInfo.driver_number.equals(idcard)) {
                carInfo.driver_number.set(idcard);
                isChange = true;
            }
            onNext(isChange);
        } else if (R.id.button_update_image == id ||
                R.id.image_drivers == id) {
            updateImage();
        }
    }

    private void updateImage() {
        new SelectImageDialog(getActivity()) {
            @Override
            public void onDialogButtonClick(SelectImageDialog.SelectType selectType) {
                if (SelectImageDialog.SelectType.picture == selectType) {
                    openPicture();
                } else if (SelectImageDialog.SelectType.camera == selectType) {
                    openCamera();
                }
            }
        }.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUESTCODE_OPEN_PICTRUE == requestCode) {
            if (resultCode == getActivity().RESULT_OK) {
                // For a gallery pick, the chosen image's Uri comes from the returned Intent's
                // data.
                Uri uri = data.getData();

                getImage(uri);
            }

        } else if (REQUESTCODE_OPEN_CAMERA == requestCode) {
            if (resultCode == getActivity().RESULT_OK) {
                getImage(cameraUri);
            }
        }

        // The base class is called after this fragment's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getImage(Uri uri) {
        // The Uri is turned into a file path. The measured width of imageDrivers goes to both the
        // decode and the scale step, so the stored bitmap follows the view's width.
        String path = OtherUtil.getRealPathFromUri(getActivity(), uri);

        int width = imageDrivers.getMeasuredWidth();
        Bitmap bitmap = BitmapUtils.loadImage(new File(path), width, 100, true);
        // A file that cannot be decoded only shows a toast; carInfo, the preview and the Next
        // state stay unchanged.
        if (bitmap == null) {
            Toast.makeText(getActivity(), "选择的不是有效的图片！", Toast.LENGTH_SHORT).show();
        } else {
            bitmap = BitmapUtils.scaleBitmap(bitmap, width, 100, true);
            // The type is set together with the Base64 stream so both describe the same JPEG
            // encoding. The new drawable replaces any earlier or loaded image.
            carInfo.driver_card_pic_type.set("jpg");
            carInfo.driver_card_pic_stream.set(BitmapUtils.toJpgBase64(bitmap));
            carInfo.imageDriver = new BitmapDrawable(getResources(), bitmap);
            imageDrivers.setImageDrawable(carInfo.imageDriver);
            buttonUpdate.setVisibility(View.GONE);
            showNextButton();
        }
    }

    private void openCamera() {
        // Without storage or camera permission both are requested together.
        if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, OPEN_CAMERA_PERMISSION);
        } else {
            Intent capureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (capureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

                // The file name comes from the current time down to the second, so two captures in
                // the same second get the same name.
                File saveFile = new File(Environment.getExternalStorageDirectory(), DateToString.format(new Date(), "yyyy_MM_dd_HH_mm_ss") + ".jpg");
                // On API 23 and above, the output Uri comes from a MediaStore insert whose DATA
                // column points at the file. On older versions it is a plain file Uri.
                if (Build.VERSION.SDK_INT >= 23) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());
                    cameraUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    capureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                } else {
                    cameraUri = Uri.fromFile(saveFile);
                }
                capureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                capureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                // The result comes back through onActivityResult with REQUESTCODE_OPEN_CAMERA and
                // is read from cameraUri.
                startActivityForResult(capureIntent, REQUESTCODE_OPEN_CAMERA);
            } else {
                Toast.makeText(getActivity(), "不能打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openPicture() {
        // Picking from the gallery asks only for storage permission, unlike the camera path, which
        // also needs CAMERA.
        if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");
            startActivityForResult(intent, REQUESTCODE_OPEN_PICTRUE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After a grant the same open method runs again, now passes its permission check and
        // launches the picker; a denial only shows a toast.
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPicture();
            } else {
                Toast.makeText(getActivity(), "读取照片需要您打开权限！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == OPEN_CAMERA_PERMISSION) {
            // Results are read at index 0 and 1 in the order openCamera requested them: storage
            // first, then camera. Both must be granted to retry.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    permissions[1].equals(Manifest.permission.CAMERA) && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(getActivity(), "读取照片需要您打开权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showNextButton() {
        // Success or Audit status keeps Next disabled whatever the inputs hold.
        if (carInfo.status.equals(EnumApplyStatus.Success) ||
                carInfo.status.equals(EnumApplyStatus.Audit) ) {
            buttonNext.setEnabled(false);
        } else {
            // For example, name "A", an image and a 17-character number leave Next disabled; an
            // 18-character number enables it.
            if (editName.getText().length() > 0 &&
                    editNumber.getText().length() > 17 &&
                    carInfo.imageDriver != null) {
                buttonNext.setEnabled(true);
            } else {
                buttonNext.setEnabled(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke in either field checks Next again, so the button follows the input as it
        // is typed.
        showNextButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * needCommint carries isChange, which only name or number edits set; choosing a new photo
     * alone does not make it true.
     */
    abstract public void onNext(boolean needCommint);
}
