/*
 * Profile screen where the user sees their account number and changes avatar, nickname or
 * password. An avatar change runs through a chain of activity results. The action sheet starts
 * either the camera, which writes to a timestamped file held in imageUri, or the gallery picker.
 * Either result is passed on to ShowCropImageActivity, and the outcome arrives as an AVATAR_CHANGE
 * EventBus message that updates the session and reloads the image. Nickname edits go through
 * CommentDialog, update the label at once and post the server update half a second later.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.VolleyErrorHelper;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.ease.chatrow.ChatImageLoader;
import com.fenbetor.egodrug.purchaser.photo.GalleryGridActivity;
import com.fenbetor.egodrug.purchaser.photo.GalleryImageAdapter;
import com.fenbetor.egodrug.purchaser.photo.ShowCropImageActivity;
import com.fenbetor.egodrug.purchaser.state.EventMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IndividualActivity extends BaseActivity {
    /**
     * Request codes that tell the three activity results apart; onActivityResult skips crop
     * results, and the new avatar is applied from the AVATAR_CHANGE event instead.
     */
    public static final int REQUEST_GALLERY = 10000;
    public static final int REQUEST_CAMERA = 10001;
    public static final int REQUEST_CROP = 10002;
    private View avatarLayout;
    private CircleImageView avatarView;
    private TextView nickView;
    private TextView accountView;
    private View nickLayout;
    /**
     * Camera output location, read in onActivityResult to pass the captured file on to cropping.
     * It is static and is also saved in onSaveInstanceState, so it survives recreation of this
     * activity while the camera app is in front.
     */
    public static Uri imageUri = null;

    private AlertView actionSheet;
    private CommentDialog nickDialog;


    /**
     * Handler created on the main thread; it runs the delayed nickname update and the keyboard
     * toggle.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_individual_layout);
        EventBus.getDefault().register(this);
        initViews();

    }


    private void initViews() {
        showModuleTitle(R.string.grenzhognx_text);
        nickView=  (TextView) findViewById(R.id.address_values_nicheng);
        nickLayout = findViewById(R.id.lay_nick);
        nickLayout.setOnClickListener(this);
        //显示账号
        accountView=  (TextView) findViewById(R.id.address_values);
        accountView.setText(UserSession.getInstance().getPhoneNumber());


        // Falls back to a prompt label when the session holds no valid nickname.
        if(StringUtil2.isValid(UserSession.getInstance().getNickname())){
            nickView.setText(  UserSession.getInstance().getNickname());
        }else {
            nickView.setText("设置昵称");
        }
        avatarView  = (CircleImageView)findViewById(R.id.iv_logosss);

        avatarLayout = findViewById(R.id.lay_head);
        avatarLayout.setOnClickListener(this);
        // The avatar is loaded only when user info exists and has a valid head image URL;
        // ChatImageLoader's Transform is applied before it goes into the circle view.
        if(UserSession.getInstance().getUserInfo()!=null && StringUtil2.isValid(UserSession.getInstance().getUserInfo().getHeadimg())) {
            Glide.with(mContext)
                    .load(UserSession.getInstance().getUserInfo().getHeadimg()).

                    transform(new BitmapTransformation[]{
                            new ChatImageLoader.Transform(mContext)
                    }).

                    into(avatarView);
        }
        findViewById(R.id.lay_psw).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first; this activity is the listener for the head, nickname
        // and password rows.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_head:
                showAvatarPicker();
                break;
            case R.id.lay_nick:
                showNickDialog();
                break;
            case R.id.lay_psw:
                SetPswActivity.enterActivity(this);
                break;
        }
    }


    /**
     * 显示头像选择页
     */
    private void showAvatarPicker() {
        // The action sheet is built on the first tap and reused after that.
        if (actionSheet == null) {
            actionSheet = new AlertView(null, null,
                    "取消", null,
                    new String[]{"拍照", "从手机相册中选择"},
                    this, AlertView.Style.ActionSheet,
                    new AlertItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            //启动拍照,并保存到临时文件
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            String filename = timeStampFormat.format(new Date());
                            imageUri = Uri.fromFile(new File(EgoDrugApplication.getInstance().getExternalFilesDir(null), filename+".jpg"));
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    .putExtra(MediaStore.EXTRA_OUTPUT, imageUri).putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                                    .putExtra("scale",true);
                            startActivityForResult(openCameraIntent, REQUEST_CAMERA);
                            break;
                        case 1:
                            //从相册中进行选择
                            GalleryImageAdapter.selectedPaths.clear();
                            Intent intentImageMain = new Intent(IndividualActivity.this, GalleryGridActivity.class);
                            intentImageMain.putExtra("count", 1);
                            startActivityForResult(intentImageMain, REQUEST_GALLERY);
                            break;
                    }
                }
            });
        }

        // Prevents showing the sheet again while it is already open.
        if (!actionSheet.isShowing()) {
            actionSheet.show();
        }
    }


    @Subscribe
    public void onEventMainThread(EventMessage event) {
        // Other event types are ignored; a null user or an empty head image counts as a failed
        // change.
        if (event.getEventType().equals("AVATAR_CHANGE")) {
            UserInfo user = (UserInfo) event.getMessage();

            if(user == null || StringUtil2.isEmpty(user.getHeadimg())){
                makeToast("更换头像失败");
            }else {
                makeToast("更改头像成功");
                UserSession.getInstance().getUserInfo().setLogoImg(user.getHeadimg());
                // Stored, so the change outlives the process.
                UserSession.getInstance().setUserInfo(UserSession.getInstance().getUserInfo());

                Glide.with(mContext)
                        .load(user.getHeadimg()).

                        transform(new BitmapTransformation[]{
                                new ChatImageLoader.Transform(mContext)
                        }).

                        into(avatarView);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and crop results pass through with no action.
        if (resultCode == RESULT_OK &&
                requestCode != REQUEST_CROP) {
            if (requestCode == REQUEST_GALLERY) {
                //打开相册选择图片
                if (data != null && data.getExtras() != null) {
                    // The gallery returns a serializable list of paths, and only the first path is
                    // sent to cropping.
                    List<String> imgurls = (List<String>) data.getExtras().getSerializable("data");
                    if (imgurls != null) {
                        Intent intentCrop = new Intent(this, ShowCropImageActivity.class);
                        intentCrop.putExtra("data", imgurls.get(0));
                        intentCrop.putExtra("type", "GALLERY");
                        startActivityForResult(intentCrop, REQUEST_CROP);
                    }
                }
            } else if (requestCode == REQUEST_CAMERA && imageUri != null) {
                //拍照
                Intent intentCrop = new Intent(this, ShowCropImageActivity.class);
                intentCrop.putExtra("data", imageUri.getPath());
                intentCrop.putExtra("type", "CAMERA");
                startActivityForResult(intentCrop, REQUEST_CROP);
            }


        }

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open action sheet instead of leaving the screen; other keys return false
        // without going to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (actionSheet != null && actionSheet.isShowing()) {
                actionSheet.dismiss();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("IMAGE_URI", imageUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target, so a result that arrives after recreation can still find the
        // photo.
        imageUri = savedInstanceState.getParcelable("IMAGE_URI");
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the event bus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * -------------------------修改个人信息--------------------------------
     */
    private void showNickDialog(){
        // A new dialog is built unless one is already showing, so a second tap while it is open
        // does nothing.
        if (nickDialog == null || !nickDialog.isShowing()){
            nickDialog = new CommentDialog(mContext);
            nickDialog.setCommentListener(new CommentDialog.CommentListener() {
                @Override
                public void onCommentSubmit(final String nickName) {
                    nickDialog.dismiss();

                    //保存昵称并更新数据
                    nickView.setText(nickName);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateNickname(nickName);
                        }
                    }, 500);

                }
            });
            nickDialog.show();

            // Toggles the soft keyboard 300 ms after the dialog is shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 300);
        }
    }


    private void updateNickname(final String nickName){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("nickname",nickName);
        UserApi.updateUserInfo(params, new JsonResponseCallback(IndividualActivity.this) {
            @Override
            public void onSuccess(ResponseEntity responseEntity) {
                // Dismisses the dialog again if it is still open, then stores the nickname in the
                // session.
                if (nickDialog != null){
                    nickDialog.dismiss();
                }
                UserSession.getInstance().setNickname(nickName);
                makeToast("修改成功");
            }

            @Override
            public void onError(VolleyError error) {
                // Errors only show a toast; the label keeps the new name.
                ToastUtil.showToastMessage(VolleyErrorHelper.getMessage(error));
            }
        });
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog whenever the activity leaves the foreground.
        if (nickDialog != null){
            nickDialog.dismiss();
        }
    }
	
}
