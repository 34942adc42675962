/*
 * Lets the user fill in a car's number, brand and serial, register date, color and car card image
 * for review, starting from the values in a DataCarInfo. Choices made in the dialogs are held in
 * the brand, serial and time fields and in the view texts. They are copied into carInfo only when
 * Next is pressed, which then calls the abstract onNext with whether anything differed. The image
 * comes from the gallery or the camera after runtime permission checks. It is decoded, scaled and
 * stored in carInfo both as Base64 JPEG text and as a drawable. showNextButton reruns after every
 * edit and decides whether Next can be pressed.
 */
package com.talnovio.chuxing.fragment;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataCarInfo;
import com.talnovio.chuxing.dialog.CarSerialDialog;
import com.talnovio.chuxing.dialog.ColorSelectDialog;
import com.talnovio.chuxing.dialog.DateSetingDialog;
import com.talnovio.chuxing.dialog.SelectImageDialog;
import com.talnovio.chuxing.enums.EnumApplyStatus;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.image.BitmapUtils;
import com.tools.image.LoadImage;
import com.tools.typefilter.DateToString;

import java.io.File;
import java.util.Date;

/**
 * 汽车信息审核界面
 */
public abstract class ApproveCarFragment extends Fragment implements View.OnClickListener, TextWatcher {
    private static final String TAG = ApproveCarFragment.class.getName();

    private Button buttonUpdate;
    private TextView textBrand;
    private TextView textDate;
    private TextView textColor;
    private ImageView imageDrivers;
    private Button buttonNext;
    private EditText editCarNo;

    //申请读写权限和相机权限时用到的requestCode
    private static final int CODE_FOR_WRITE_PERMISSION = 3;
    /**
     * Must differ from CODE_FOR_WRITE_PERMISSION so that onRequestPermissionsResult can tell the
     * gallery request from the camera request.
     */
    private static final int OPEN_CAMERA_PERMISSION = 4;
    //打开图片和相机的时候需要用到，表示requetcode
    public static final int REQUESTCODE_OPEN_PICTRUE = 1;
    /**
     * onActivityResult matches this against REQUESTCODE_OPEN_PICTRUE to decide whether the image
     * Uri comes from the returned intent or from cameraUri.
     */
    public static final int REQUESTCODE_OPEN_CAMERA = 2;

    /**
     * Set by openCamera before the camera starts and read back in onActivityResult. The photo is
     * written to the Uri passed as EXTRA_OUTPUT, not returned in the result intent.
     */
    private Uri cameraUri = null;
    private final DataCarInfo carInfo;
    /**
     * The register date chosen so far. Null means none, which keeps Next disabled.
     */
    private Date time = null;
    /**
     * Only ever set to true in buttonNext. Once one press finds a change, later presses also
     * report true.
     */
    private boolean isChange = false;
    /**
     * Static, so every instance of this fragment shares it. showDefaultValue reloads brand and
     * serial from carInfo each time a view is created, and selectBrand overwrites them.
     */
    private static String serial = null;
    private static String brand = null;

    /**
     * carInfo is edited in place: buttonNext copies the form into it, and getImage and the image
     * load callback set its car card fields.
     */
    public ApproveCarFragment(DataCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approve_car, container, false);

        this.textBrand = (TextView) view.findViewById(R.id.text_brand);
        this.textDate = (TextView) view.findViewById(R.id.text_date);
        this.textColor = (TextView) view.findViewById(R.id.text_color);
        this.buttonUpdate = (Button) view.findViewById(R.id.button_update_image);
        this.imageDrivers = (ImageView) view.findViewById(R.id.image_drivers);
        this.buttonNext = (Button) view.findViewById(R.id.button_next);
        this.editCarNo = (EditText) view.findViewById(R.id.edit_car_no);

        //相应的控件和点击时间相互结合
        this.textColor.setOnClickListener(this);
        this.textBrand.setOnClickListener(this);
        this.textDate.setOnClickListener(this);
        this.buttonUpdate.setOnClickListener(this);
        this.imageDrivers.setOnClickListener(this);
        this.buttonNext.setOnClickListener(this);
        this.editCarNo.addTextChangedListener(this);

        //显示初始值
        showDefaultValue();
        //显示下一步按钮
        showNextButton();
        return view;
    }

    //先显示默认值
    private void showDefaultValue() {
        //如果车牌号为空显示""有值则显示值
        this.editCarNo.setText(this.carInfo.car_no.isEmpty() ? "" : this.carInfo.car_no.get());

        //查看carInfo中是否有品牌车系信息
        brand = this.carInfo.car_brand.get();
        serial = this.carInfo.car_serial.get();

        // Shows whichever of brand and serial is set, joined by a dash when both are. With both
        // null, textBrand keeps the text from the layout.
        if (brand != null && serial != null) {
            this.textBrand.setText(brand + "-" + serial);
        } else if (brand != null) {
            this.textBrand.setText(brand);
        } else if (serial != null) {
            this.textBrand.setText(serial);
        }

        //查看carinfo中是否有时间
        time = this.carInfo.car_register_time.get();
        // time starts as the stored Date itself, so buttonNext finds no change unless a new date
        // is picked.
        this.textDate.setText(time != null ? DateToString.format(time, "yyyy年MM月dd日") : "");

        //查看carInfo中是否有颜色
        this.textColor.setText(this.carInfo.car_color.isEmpty() ? "" : this.carInfo.car_color.get());

        //默认更新图片的按键不显示
        this.buttonUpdate.setVisibility(View.GONE);
        // A stored car card URL is loaded asynchronously. When the image arrives it becomes
        // carInfo.imageCarCard, which showNextButton requires, so the button state is recomputed
        // there.
        if (!this.carInfo.car_card_url.isEmpty()) {
            LoadImage.get().load(this.carInfo.car_card_url.get(), new LoadImage.LoadingListener<ImageView>(this.imageDrivers) {
                @Override
                protected void onLoadingFinish(String url, Drawable image, ImageView objcet) {
                    objcet.setImageDrawable(image);
                    carInfo.imageCarCard = image;
                    buttonUpdate.setVisibility(View.GONE);
                    showNextButton();
                }
            });
        }
    }

    //下面是点击事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.text_brand == id) {     //选择品牌
            selectBrand();
        } else if (R.id.text_color == id) {  //选择颜色
            selectColor();
        } else if (R.id.text_date == id) { //选择时间
            selectDate();
        } else if (R.id.button_update_image == id || R.id.image_drivers == id) {   //更新图片
            updateImage();
        } else if (R.id.button_next == id) {    //下一步
            buttonNext();
        }
    }

    private void buttonNext() {
        // Each form value is compared with carInfo and copied only when it differs. For example, a
        // stored number ABC1234 and a typed ABC1235 set car_no and mark a change, while an
        // unchanged number leaves car_no alone. Color comes from the view text; brand, serial and
        // date come from the fields set by the dialogs.
        String number = this.editCarNo.getText().toString();
        if (!this.carInfo.car_no.equals(number)) {
            this.carInfo.car_no.set(number);
            this.isChange = true;
        }

        if (!this.carInfo.car_brand.equals(brand)) {
            this.carInfo.car_brand.set(brand);
            this.isChange = true;
        }

        if (!this.carInfo.car_serial.equals(serial)) {
            this.carInfo.car_serial.set(serial);
            this.isChange = true;
        }

        String color = this.textColor.getText().toString();
        if (!this.carInfo.car_color.equals(color)) {
            this.carInfo.car_color.set(color);
            this.isChange = true;
        }

        if (!this.carInfo.car_register_time.equals(time)) {
            this.carInfo.car_register_time.set(time);
            this.isChange = true;
        }

        // No data is sent from here: the subclass receives the flag and decides what happens next.
        onNext(this.isChange);
    }

    //选择哪种方式获取图片
    private void updateImage() {
        // The dialog chooses between the gallery and the camera. Both paths end in
        // onActivityResult and then getImage.
        new SelectImageDialog(getActivity()) {
            @Override
            public void onDialogButtonClick(SelectType selectType) {
                if (SelectType.picture == selectType) {
                    openPicture();  //图片
                } else if (SelectType.camera == selectType) {
                    openCamera();   //相机
                }
            }
        }.show();
    }


    //activity的方法，重写，获取数据
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Cancelling either activity leaves the current image and the
        // Next state unchanged.
        if (REQUESTCODE_OPEN_PICTRUE == requestCode) {
            //判断是否选择图片
            if (resultCode == getActivity().RESULT_OK) {
                // The gallery returns the chosen item as the data Uri of the result intent.
                Uri uri = data.getData();
                getImage(uri);
            }
        } else if (REQUESTCODE_OPEN_CAMERA == requestCode) {
            //拍照成功后获取图片
            if (resultCode == getActivity().RESULT_OK) {
                getImage(this.cameraUri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getImage(Uri uri) {
        //根据Uri获取路径,封装在OtherUtil里面
        String path = OtherUtil.getRealPathFromUri(getActivity(), uri);

        //获取imageDriver的宽度
        int width = this.imageDrivers.getMeasuredWidth();
        //按比例加载图片
        Bitmap bitmap = BitmapUtils.loadImage(new File(path), width, 100.0f, true);

        // A null bitmap means the file could not be decoded. The toast is shown, and the previous
        // image and Next state stay as they were.
        if (bitmap == null) {
            Toast.makeText(getActivity(), "选择的不是有效的图片！", Toast.LENGTH_SHORT).show();
        } else {
            //按比例缩放图片
            bitmap = BitmapUtils.scaleBitmap(bitmap, width, 100.0f, true);
            this.carInfo.car_card_pic_type.set("jpg");
            this.carInfo.car_card_pic_stream.set(BitmapUtils.toJpgBase64(bitmap));
            this.carInfo.imageCarCard = new BitmapDrawable(getResources(), bitmap);
            this.imageDrivers.setImageDrawable(this.carInfo.imageCarCard);
            this.buttonUpdate.setVisibility(View.GONE);
            this.showNextButton();
        }
    }

    //打开相机拍照，没有权限时先申请权限
    private void openCamera() {
        // Without storage or camera permission both are requested. A grant comes back through
        // OPEN_CAMERA_PERMISSION and calls openCamera again.
        if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, OPEN_CAMERA_PERMISSION);

        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture intent is launched only when some installed app can handle it; otherwise
            // the can't-open-camera toast is shown.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                // The name comes from the current time down to the second, so photos taken in
                // different seconds get distinct files in the external storage root.
                File file = new File(Environment.getExternalStorageDirectory(),
                        DateToString.format(new Date(), "yyyy_MM_dd_HH_mm_ss") + ".jpg");

                // From API 23 the target is a MediaStore row whose DATA column points at the file,
                // and the content Uri returned by insert is passed to the camera. Older versions
                // pass a file Uri built directly from the file.
                if (Build.VERSION.SDK_INT >= 23) {//如果 API level 是大于等于 23(Android 6.0) 时
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    //通过ContentResolver 创建，并获得创建后照片的 Uri
                    this.cameraUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    //指定调用相机拍照后照片的储存路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraUri);
                } else {
                    this.cameraUri = Uri.fromFile(file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                // This request code routes the result to the camera branch of onActivityResult,
                // which reads cameraUri.
                this.startActivityForResult(intent, REQUESTCODE_OPEN_CAMERA);
            } else {//没有可以拍照的应用
                Toast.makeText(getActivity(), "不能打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //打开相册选择图片，没有权限时先申请权限
    private void openPicture() {
        // Without storage permission, the permission is requested first. A grant comes back with
        // CODE_FOR_WRITE_PERMISSION, and onRequestPermissionsResult then calls openPicture again.
        if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
        } else {
            // Picks from image content only. The result returns under REQUESTCODE_OPEN_PICTRUE,
            // and its data Uri goes to getImage.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            this.startActivityForResult(intent, REQUESTCODE_OPEN_PICTRUE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用write
                openPicture();
            } else {
                Toast.makeText(getActivity(), "读取照片需要您打开权限！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == OPEN_CAMERA_PERMISSION) {
            // Indexes 0 and 1 follow the order in which openCamera requested storage and camera.
            // If either is denied, the permission toast is shown instead of opening the camera.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    permissions[1].equals(Manifest.permission.CAMERA) && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用openCamera
                openCamera();
            } else {
                Toast.makeText(getActivity(), "读取照片需要您打开权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //弹出选择日期对话框
    private void selectDate() {
        new DateSetingDialog(getActivity()) {
            @Override
            public void OnClick(Return ret, Date date) {
                // The chosen date is kept in time and only copied into carInfo on Next. Cancel keeps it.
                if (Return.Yes != ret) return;
                time = date;
                textDate.setText(DateToString.format(date, "yyyy年MM月dd日"));
                showNextButton();
            }
        }.show();
    }

    //选择颜色对话框
    private void selectColor() {
        new ColorSelectDialog(getActivity()) {
            @Override
            public void OnClick(View v, String color, int numb) {
                // The color is kept only in the view text, and buttonNext reads it from there.
                textColor.setText(color);
                showNextButton();
            }
        }.show();
    }

    //选择品牌车系对话框
    private void selectBrand() {
        new CarSerialDialog(getActivity()) {
            @Override
            public void OnClick(View v, String name, String modle) {
                // The choice overwrites the shared static fields. The text shows whichever parts
                // are non-null, in the same way as showDefaultValue.
                brand = name;
                serial = modle;

                if (name != null && serial != null) {
                    textBrand.setText(name + "-" + serial);
                } else if (name != null) {
                    textBrand.setText(name);
                } else if (serial != null) {
                    textBrand.setText(serial);
                }
                showNextButton();
            }
        }.show();
    }

    //下面显示下一步按钮
    private void showNextButton() {
        // Success or Audit always disables Next. Otherwise all of these are required: a car number
        // of at least 7 characters, brand and serial set, a date, a non-empty color and a car card
        // image. For example, a 6-character number keeps Next disabled, and a 7-character one
        // passes that check.
        if (this.carInfo.status.equals(EnumApplyStatus.Success) || this.carInfo.status.equals(EnumApplyStatus.Audit)) {
            this.buttonNext.setEnabled(false);
        } else if (this.editCarNo.getText().length() > 6 && brand != null && serial != null && time != null && this.textColor.getText().length() > 0 && this.carInfo.imageCarCard != null) {
            this.buttonNext.setEnabled(true);
        } else {
            this.buttonNext.setEnabled(false);
        }
    }

    /**
     * Required by TextWatcher. Only onTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    //只要有值改变就显示下一步按钮
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.showNextButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //回调函数
    public abstract void onNext(boolean isChanged);
}
