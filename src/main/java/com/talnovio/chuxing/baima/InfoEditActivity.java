/*
 * Lets the user edit profile fields (name, sex, birthday, home, work) and the head picture.
 * onCreate copies the shared app.userInfo into a local DataUserInfo and fills the views from that
 * copy. The pick dialogs change only the views and the pending defvaultSex and birthday fields.
 * Saving compares those values with the copy and sends one update only when something differs; on
 * success the copy is written back to app.userInfo and a message to handler closes the screen. The
 * head picture goes through camera or gallery, then ClipImageActivity, then an upload.
 */
package com.talnovio.chuxing.baima;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataUserInfo;
import com.talnovio.chuxing.dialog.DateSetingDialog;
import com.talnovio.chuxing.dialog.MapSetingDialog;
import com.talnovio.chuxing.dialog.SelectImageDialog;
import com.talnovio.chuxing.dialog.SexSetingDialog;
import com.talnovio.chuxing.dialog.WorkSetingDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.enums.EnumSex;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetUser;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.image.BitmapUtils;
import com.tools.image.LoadImage;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.Md5Encoder;
import com.widget.CustomImageView;

import java.io.File;
import java.util.Date;

public class InfoEditActivity extends AppActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on these three.
     */
    private static final int REQUESTCODE_OPEN_CAMERA = 0;
    private static final int REQUESTCODE_OPEN_PICTRUE = 1;
    private static final int REQUESTCODE_CLIP_IMAGE = 2;
    /**
     * Permission request codes, compared only in onRequestPermissionsResult, so they are kept
     * apart from the activity request codes above.
     */
    private static final int OPEN_CAMERA_PERMISSION = 4;
    private static final int CODE_FOR_WRITE_PERMISSION = 3;

    /**
     * Set by openCamera before the capture app starts, and read back in onActivityResult, because
     * the photo is written to this Uri rather than returned in the result Intent.
     */
    private Uri cameraUri = null;
    private DataUserInfo userInfo;
    private TextView textSex, textBirthday, textHome, textWork;
    private CustomImageView imageHead;
    private EditText textName;
    /**
     * Built in onStart; both network callbacks post here instead of touching the UI themselves,
     * and the message decides between finishing and showing an error.
     */
    private Handler handler = null;
    /**
     * Pending sex choice: seeded by initUserInfo, replaced by selectSex, and compared with the
     * copy by updateUserInfo.
     */
    private EnumSex defvaultSex = EnumSex.Unknown;                                  //用户的性别
    /**
     * Set to true by updateUserInfo when any field differs from the copy; it decides between
     * sending the update and just finishing.
     */
    private boolean isChange = false;
    /**
     * Pending birthday: initUserInfo replaces it with the copy's value, and the date dialog
     * replaces it again on confirm.
     */
    private Date birthday = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);
        // A copy of the fields this screen edits; app.userInfo gets them once the server has saved them.
        userInfo = new DataUserInfo();
        userInfo.name.set(app.userInfo.name.get());
        userInfo.sex.set(app.userInfo.sex.get());
        userInfo.birthday.set(app.userInfo.birthday.get());
        userInfo.home.set(app.userInfo.home.get());
        userInfo.work.set(app.userInfo.work.get());
        userInfo.hobby.set(app.userInfo.hobby.get());

        textSex = (TextView) findViewById(R.id.text_sex);
        textBirthday = (TextView) findViewById(R.id.text_birthday);
        imageHead = (CustomImageView) findViewById(R.id.image_head);
        textName = (EditText) findViewById(R.id.edit_name);
        textHome = (TextView) findViewById(R.id.text_home);
        textWork = (TextView) findViewById(R.id.text_work);

        findViewById(R.id.button_return).setOnClickListener(this);      // 返回top栏
        findViewById(R.id.button_save).setOnClickListener(this);        // 保存按钮
        findViewById(R.id.layout_head).setOnClickListener(this);   // 用户头像
        findViewById(R.id.image_head).setOnClickListener(this);   // 用户头像
        findViewById(R.id.layout_sex).setOnClickListener(this); // 用户性别
        findViewById(R.id.layout_birthday).setOnClickListener(this);    // 用户生日
        findViewById(R.id.layout_home).setOnClickListener(this);   // 用户居住地
        findViewById(R.id.layout_work).setOnClickListener(this);  // 用户工种

        // Runs after the views are found, since it fills them from the copy made above.
        initUserInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new Handler is built on each start; UpdateInfoSuccess closes the screen and any other
        // what value is passed to OtherUtil.NetworkErrorToast.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // msg.what carries an enum ordinal, matching the value updateUserInfo posts on
                // success.
                if (EnumPublic.UpdateInfoSuccess.ordinal() == msg.what) {
                    finish();
                } else {
                    OtherUtil.NetworkErrorToast(InfoEditActivity.this, msg);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Both the head layout and the head image open the same picker; ids with no case are
        // ignored.
        switch (v.getId()) {
            case R.id.button_return:
                finish();
                break;
            case R.id.image_head:
            case R.id.layout_head:
                selectHead();
                break;
            case R.id.button_seting:
                startActivity(new Intent(this, SetingActivity.class));
                break;
            case R.id.button_save:
                updateUserInfo();
                break;
            case R.id.layout_sex:
                selectSex();
                break;
            case R.id.layout_birthday:
                selectBirthday();
                break;
            case R.id.layout_home:
                selectHome();
                break;
            case R.id.layout_work:
                selectWork();
                break;
            default:
                break;
        }
    }

    /**
     * 更新用户的资料
     */
    private void updateUserInfo() {
        String text = textName.getText().toString();
        // Each edited value is written into this screen's copy before the request is sent.
        if (!userInfo.name.equals(text)) {
            userInfo.name.set(text);
            isChange = true;
        }
        if (!userInfo.sex.equals(defvaultSex)) {
            userInfo.sex.set(defvaultSex);
            isChange = true;
        }
        text = textHome.getText().toString();
        if (!userInfo.home.equals(text)) {
            userInfo.home.set(text);
            isChange = true;
        }
        text = textWork.getText().toString();
        if (!userInfo.work.equals(text)) {
            userInfo.work.set(text);
            isChange = true;
        }
        if (!userInfo.birthday.equals(birthday)) {
            userInfo.birthday.set(birthday);
            isChange = true;
        }

        // When no field differs, no request is sent and the screen just closes.
        if (isChange) {
            // On success the five edited fields are copied into the shared app.userInfo; hobby is
            // sent unchanged from the copy made in onCreate.
            new NetUser.UpdateInfo(app){
                @Override
                protected void onReturn(HttpReturn data) {
                    if (data.code.equals(EnumNetworkCode.Return_Success)) {
                        InfoEditActivity.this.app.userInfo.name.set(userInfo.name.get());
                        InfoEditActivity.this.app.userInfo.sex.set(userInfo.sex.get());
                        InfoEditActivity.this.app.userInfo.birthday.set(userInfo.birthday.get());
                        InfoEditActivity.this.app.userInfo.home.set(userInfo.home.get());
                        InfoEditActivity.this.app.userInfo.work.set(userInfo.work.get());
                        // Finishing goes through handler, which runs dispatchMessage on the thread
                        // the Handler was created on.
                        OtherUtil.sendHandlerEmptyMessage(InfoEditActivity.this.handler, EnumPublic.UpdateInfoSuccess.ordinal());
                    } else
                        OtherUtil.sendNetworkHandler(InfoEditActivity.this.handler,data);
                }
            }.send(userInfo.name.get(),
                    userInfo.sex.get(),
                    userInfo.birthday.get(),
                    userInfo.home.get(),
                    userInfo.hobby.get(),
                    userInfo.work.get());
        } else {
            finish();
        }
    }

    /**
     * 选择更新头像，从拍照、图书馆选择
     */
    private void selectHead() {
        new SelectImageDialog(this) {
            @Override
            public void onDialogButtonClick(SelectType selectType) {
                // Only the camera and picture choices do anything; any other SelectType is
                // ignored.
                if (SelectType.camera == selectType) {
                    InfoEditActivity.this.openCamera();
                } else if (SelectType.picture == selectType) {
                    InfoEditActivity.this.openPicture();
                }
            }
        }.show();
    }

    /**
     * 打开相机
     */
    private void openCamera(){
        // Without storage or camera permission both are asked for together.
        // onRequestPermissionsResult calls openCamera again once both are granted.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(app, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested in this order, and onRequestPermissionsResult checks
            // them at index 0 and 1.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    OPEN_CAMERA_PERMISSION);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no app able to take a photo, a toast is shown instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // The file name is the current time to the second plus ".jpg", so two captures in
                // the same second get the same name.
                File photo = new File(Environment.getExternalStorageDirectory(), DateToString.format(new Date(), "yyyy_MM_dd_HH_mm_ss") + ".jpg");
                //Android 6.0 及以上通过 MediaStore 生成输出 Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 on, a MediaStore row whose DATA column holds the file path is
                    // inserted, and the returned content Uri becomes the capture target; older
                    // versions use a plain file Uri.
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
                    cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                } else {
                    cameraUri = Uri.fromFile(photo);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(intent, REQUESTCODE_OPEN_CAMERA);
            } else {
                Toast.makeText(this,"不能打开相机",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 打开图书馆的图片
     */
    private void openPicture() {
        // Without storage permission the request is made instead, and a grant makes
        // onRequestPermissionsResult call openPicture again.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CODE_FOR_WRITE_PERMISSION);
        } else {
            // ACTION_PICK with an image type lets the user choose one image; its Uri comes back in
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUESTCODE_OPEN_PICTRUE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            // The gallery path needs only storage; a denial shows a toast and does not ask again.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPicture();
            } else {
                Toast.makeText(this, "读取照片需要您打开权限！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == OPEN_CAMERA_PERMISSION) {
            // The camera path needs both grants, checked at the positions used in openCamera;
            // either denial shows the same toast.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && permissions[1].equals(Manifest.permission.CAMERA) && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "读取照片需要您打开权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 用户选择身份信息
     */
    private void selectWork() {
        WorkSetingDialog workDialog = new WorkSetingDialog(this) {
            @Override
            public void OnClick(Return ret, String Level1, String Level2, String Level3) {
                if (Return.Yes == ret) {
                    // Each non-empty level is added with a leading '·' and the first character is
                    // then removed, e.g. "A", "", "C" becomes "·A·C" and then "A·C"; if all three
                    // are empty the label is set to "".
                    StringBuffer work = new StringBuffer();
                    if (Level1.length() > 0) work.append('·').append(Level1);
                    if (Level2.length() > 0) work.append('·').append(Level2);
                    if (Level3.length() > 0) work.append('·').append(Level3);
                    if (work.length() > 0) textWork.setText(work.substring(1));
                    else textWork.setText("");
                }
            }
        };

        // The current label is split on '·' to preset the dialog, e.g. "A·B·C" gives three parts;
        // an empty label splits into one empty part, so every level gets "".
        String parts[] = textWork.getText().toString().split("·");
        workDialog.setDefaultValue(parts.length >= 1 ? parts[0] : "", parts.length >= 2 ? parts[1] : "", parts.length >= 3 ? parts[2] : "");
        workDialog.setWorkLevel(1);
        workDialog.show();
    }

    /**
     * 用户选择居住地
     */
    private void selectHome() {
        MapSetingDialog mapDialog = new MapSetingDialog(this) {
            @Override
            public void OnClick(Return ret, String province, String cities, String counties, String circles) {
                if (Return.Yes == ret) {
                    // Joined the same way as work, with four levels; only a confirmed choice
                    // changes the label.
                    StringBuffer map = new StringBuffer();
                    if (province.length() > 0) map.append('·').append(province);
                    if (cities.length() > 0) map.append('·').append(cities);
                    if (counties.length() > 0) map.append('·').append(counties);
                    if (circles.length() > 0) map.append('·').append(circles);
                    if (map.length() > 0) textHome.setText(map.substring(1));
                    else textHome.setText("");
                }
            }
        };

        // Split back into up to four parts to preset the dialog; missing parts become "".
        String parts[] = textHome.getText().toString().split("·");
        mapDialog.setDefaultValue(parts.length >= 1 ? parts[0] : "", parts.length >= 2 ? parts[1] : "", parts.length >= 3 ? parts[2] : "", parts.length >= 4 ? parts[3] : "");
        mapDialog.setMapLaval(3);
        mapDialog.show();
    }

    /**
     * 用户选择生日时间
     */
    private void selectBirthday() {
        DateSetingDialog dateDialog = new DateSetingDialog(this) {
            @Override
            public void OnClick(Return ret, Date date) {
                if (Return.Yes == ret) {
                    // Only a confirmed choice replaces the pending birthday and its label; cancel
                    // leaves both.
                    birthday = date;
                    textBirthday.setText(OtherUtil.formatBirthday(date));
                }
            }
        };
        // The dialog opens on the pending value, so a second visit shows the last choice.
        dateDialog.setDefaultValue(birthday);
        dateDialog.show();
    }

    /**
     * 用户选择性别
     */
    private void selectSex() {
        SexSetingDialog sexDiglog = new SexSetingDialog(this) {
            @Override
            public void OnClick(Return ret, EnumSex sex) {
                if (Return.Yes == ret ) {
                    // Unknown is shown as an empty label, any other value as its toString.
                    defvaultSex = sex;
                    if (EnumSex.Unknown == sex) textSex.setText("");
                    else textSex.setText(sex.toString());
                }
            }
        };
        sexDiglog.setDefaultValue(defvaultSex);
        sexDiglog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery image is resolved to a file path, loaded through BitmapUtils.loadImage with
        // 1920 by 1920, and stored in shared data under "clip_head_image"; ClipImageActivity is
        // told that key through Clip_Name and asked for 512 by 512.
        if (REQUESTCODE_OPEN_PICTRUE == requestCode) {
            if (resultCode == RESULT_OK) {
                String path = OtherUtil.getRealPathFromUri(this, data.getData());
                app.putSharedData("clip_head_image",
                        BitmapUtils.loadImage(new File(path), 1920f, 1920f, null));
                Intent intent = new Intent(this, ClipImageActivity.class);
                intent.putExtra("Clip_Width", 512);
                intent.putExtra("Clip_Height", 512);
                intent.putExtra("Clip_Name", "clip_head_image");
                startActivityForResult(intent, REQUESTCODE_CLIP_IMAGE);
            }
        } else if (REQUESTCODE_OPEN_CAMERA == requestCode) {
            if (resultCode == RESULT_OK) {
                // The camera path resolves cameraUri, since the capture app wrote the photo there,
                // and then follows the same steps as the gallery path.
                String path = OtherUtil.getRealPathFromUri(this, cameraUri);
                app.putSharedData("clip_head_image",
                        BitmapUtils.loadImage(new File(path), 1920f, 1920f, null));
                Intent intent = new Intent(this, ClipImageActivity.class);
                intent.putExtra("Clip_Width", 512);
                intent.putExtra("Clip_Height", 512);
                intent.putExtra("Clip_Name", "clip_head_image");
                startActivityForResult(intent, REQUESTCODE_CLIP_IMAGE);
            }
        } else if (REQUESTCODE_CLIP_IMAGE == requestCode) {
            if (resultCode == RESULT_OK) {
                // The clipped bitmap is read from shared data under the key ClipImageActivity
                // returns in "return_name", uploaded, shown at once, and then removed.
                Bitmap clipImage = (Bitmap) app.getSharedData(data.getStringExtra("return_name"));
                updateHeadIco(clipImage);
                imageHead.setImageBitmap(clipImage);
                app.removeSharedData(data.getStringExtra("return_name"));
            }
            // The source image is removed whatever the result code, so a cancelled clip still
            // releases it.
            app.removeSharedData("clip_head_image");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像
     * @param clipImage 裁剪后的头像
     */
    private void updateHeadIco(final Bitmap clipImage) {
        // The bitmap is sent as PNG Base64 with the type "png"; failures are posted to handler
        // like the profile update.
        new NetUser.UpdateHeadIco(app){
            @Override
            protected void onReturn(NetUser.HeadIcoReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    // On success the server's pic value replaces app.userInfo.pic, and the bitmap
                    // is saved under externalFilesDir/picture with the MD5 of that value as the
                    // file name.
                    InfoEditActivity.this.app.userInfo.pic.set(data.data.get().pic.get());
                    BitmapUtils.saveBitmapToPng(clipImage, InfoEditActivity.this.app.externalFilesDir + "/picture/" +
                            Md5Encoder.encoder(InfoEditActivity.this.app.userInfo.pic.get()) + ".jpg");
                } else {
                    OtherUtil.sendNetworkHandler(InfoEditActivity.this.handler, data);
                }
            }
        }.send(BitmapUtils.toPngBase64(clipImage), "png");
    }

    /**
     * 初始化用户的资料
     */
    private void initUserInfo(){
        // The head picture comes from the shared app.userInfo.pic, since the copy made in onCreate
        // does not include pic.
        LoadImage.get().load(app.userInfo.pic.get(),new LoadImage.LoadingListener(imageHead));

        textName.setText(userInfo.name.get());
        // Puts the cursor after the last character of the name.
        textName.setSelection(textName.getText().length());

        // An empty sex in the copy leaves defvaultSex as Unknown, and its toString is still
        // written to the label here.
        if (!userInfo.sex.isEmpty()) defvaultSex = userInfo.sex.get();
        textSex.setText(defvaultSex.toString());

        // Seeding birthday from the copy means updateUserInfo sees no change unless the date
        // dialog was confirmed with another date.
        birthday = userInfo.birthday.get();
        textBirthday.setText(OtherUtil.formatBirthday(userInfo.birthday.get()));
        textHome.setText(userInfo.home.get());
        textWork.setText(userInfo.work.get());
    }
}
