/*
 * Collects a feedback report and sends it through AccountManager: free text, one of two type
 * labels, at least one contact field and up to four picked images. A background thread copies each
 * picked image to a JPEG under imageSaveDir. The image is kept in imageItems as key, bitmap and
 * file, and every add or remove redraws the image tiles from that list. On submit the fields are
 * checked first, then any image files are uploaded. The returned file ids go to submitFeedback,
 * which closes the screen once the report is accepted.
 */
package app.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.module.user.activity.UserFeedBackListActivity;
import com.renberia.app.widget.FeedBackItemView;
import com.renberia.app.widget.ImageAdnClose;
import com.renberia.app.widget.TitleBar;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.base.BaseActivity2;
import app.base.ViewId;
import app.core.tuple.Triple;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.Log2;
import core.base.tool.util.PathUtils;
import core.base.tool.util.ThreadUtils;
import app.widget.LoadingDialog;
import app.api.ApiError;
import app.api.data.FileUpload;
import app.upgrade.core.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackSubmitFragment extends BaseActivity2  {
    /**
     * Request code that onActivityResult matches to recognise the result of a gallery pick.
     */
    private final static int PICK_IMAGE_REQUEST_CODE = 0;
    private final static int OTHER_REQUEST_CODE = 1;

    @ViewId(id = R.id.feedback_edit)
    private EditText feedbackEdit;
    @ViewId(id = R.id.wx_edit)
    private FeedBackItemView wxEdit;
    @ViewId(id = R.id.email_edit)
    private FeedBackItemView emailEdit;
    @ViewId(id = R.id.qq_edit)
    private FeedBackItemView qqEdit;
    @ViewId(id = R.id.type_app)
    private TextView appTypeView;
    @ViewId(id = R.id.type_other)
    private TextView otherTypeView;
    /**
     * Type view that is highlighted now; it is null until selectType first runs.
     */
    private TextView selectedTypeView;
    /**
     * onInitView replaces this with the text of appTypeView through selectType, so the submitted type
     * always equals the label of the highlighted view.
     */
    private String selectedTypeName = "互动小说";
    @ViewId(id = R.id.edit_show_num)
    private TextView editShowNum;
    @ViewId(id = R.id.feedback_btn)
    private TextView feedbackButton;


    @ViewId(id = R.id.image_view_layout)
    private ViewGroup imageContainer;

    /**
     * Maps an image key to the view showing it. The close handler's removeView finds it already
     * gone, since the refresh before it draws the tiles anew.
     */
    private HashMap<String, ImageAdnClose> imageViewMap;

    /**
     * Holds one entry per picked image, in display order: the key (the saved file name), the
     * decoded bitmap and the saved JPEG file; the upload order follows this list.
     */
    public List<Triple<String, Bitmap, File>> imageItems;

    /**
     * Folder for the compressed copies of picked images, under PathUtils.getRootPath(); it is
     * created on the first pick if it is missing.
     */
    public String imageSaveDir = PathUtils.getRootPath() + File.separator + "Crash" + File.separator + "FeedBackImage" + "/";

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("意见与反馈");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> {
            FeedbackSubmitFragment.this.close();
        });
        // Menu item that opens the list of the user's earlier feedback.
        titleBar.addMenuItem("我的建议", "myProposal", v -> {
            ActivityUtils.startActivity(UserFeedBackListActivity.class);
        });
    }



    /**
     * Reads every field at send time, so edits made during an image upload are included. A failure
     * only shows a toast and keeps the screen open for a retry, while success closes it.
     */
    private void submitFeedback(List<String> fileIds) {
        String feedContent = feedbackEdit.getText().toString();
        String type = selectedTypeName;
        String email = emailEdit.getEditText();
        String wx = wxEdit.getEditText();
        String qq = qqEdit.getEditText();
        AccountManager.getInstance().submitReport(feedContent, type, type, email, wx, qq,
                fileIds, new ApiCallback<Void>() {
            @Override
            public void onError(ApiError apiError) {
                ToastUtils.show("提交失败 " + apiError.getMessage());
            }

            @Override
            public void onSuccess(Void aVoid) {
                ToastUtils.show("提交成功");
                FeedbackSubmitFragment.this.close();
            }
        });
    }

    /**
     * Keeps exactly one type highlighted: the previous view is reset to the gray style before the
     * new one gets the white style. The null check covers the first call from onInitView.
     */
    private void selectType(TextView textView) {
        selectedTypeName = textView.getText().toString();
        if (selectedTypeView != null) {
            selectedTypeView.setTextColor(getResources().getColor(R.color.gray));
            selectedTypeView.setBackgroundResource(R.drawable.bg_search_gray_btn);
        }
        selectedTypeView = textView;
        selectedTypeView.setTextColor(getResources().getColor(R.color.white));
        selectedTypeView.setBackgroundResource(R.drawable.bg_button_dialog_positive);
    }

    private void requestImagePick() {
        // The pick intent is started only when the permission callback reports granted; a denial
        // does nothing.
        PermissionHelper.requestPermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Both collections must exist before refreshImageViews, which reads imageItems and fills
        // imageViewMap; the first refresh shows only the add tile.
        imageViewMap = new HashMap<>();
         imageItems = new ArrayList<>();
        bindViews();
        refreshImageViews();
        appTypeView.setOnClickListener(v -> {
            selectType((TextView) v);
        });
        otherTypeView.setOnClickListener(v -> {
            selectType((TextView) v);
        });
        selectType(appTypeView);

        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log2.log("当前个数" + count);
                // Shows the current length against 500, so 12 characters give 12/500; the listener
                // only updates the counter and does not trim the text.
                editShowNum.setText(feedbackEdit.length() + "/" + "500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        feedbackButton.setOnClickListener(v -> {
            //提交反馈
            //先检查信息
            if (TextUtils.isEmpty(feedbackEdit.getText())) {
                Log2.log("请输入反馈意见");
                return;
            }
            // Passes when any one of the three contact fields holds text; if all are empty, a
            // toast blocks the submission.
            if (TextUtils.isEmpty(wxEdit.getEditText()) && TextUtils.isEmpty(emailEdit.getEditText())
             && TextUtils.isEmpty(qqEdit.getEditText())) {
                ToastUtils.show("请填写任意一种联系方式，以便给您反馈");
                return;
            }
            if (imageItems.size() > 0) {
                //上传文件
                LoadingDialog dialog = new LoadingDialog(getContext()).setMessage("加载中...");
                dialog.showLoading();
                // Gathers the saved JPEG of each picked image, in list order, for a single upload
                // call.
                File[] files = new File[imageItems.size()];
                for (int i = 0; i < imageItems.size(); i++) {
                    files[i] = imageItems.get(i).getThird();
                }
                AccountManager.getInstance().uploadFiles(files, new ApiCallback<FileUpload>() {
                    @Override
                    public void onError(ApiError apiError) {
                        // The dialog is dismissed on both outcomes; on failure no report is sent
                        // and the button can be pressed again.
                        dialog.dismiss();
                        ToastUtils.show("图片上传失败 " + apiError.getMessage());
                    }

                    @Override
                    public void onSuccess(FileUpload fileUpload) {
                        dialog.dismiss();
                        // The report is sent only after the upload returns its file ids, so that
                        // they can be attached.
                        submitFeedback(fileUpload.getFileIds());
                    }
                });
            } else {
                // Without images the report is sent directly with an empty id list.
                submitFeedback(new ArrayList<>());
            }

        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST_CODE) {
                LoadingDialog dialog = new LoadingDialog(getContext()).setMessage("加载中...");
                dialog.showLoading();
                // Reading, decoding and writing the image run off the UI thread, and the dialog
                // stays up until the result is posted back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream imageStream = ActivityUtils.getContext().getContentResolver().openInputStream(data.getData());
                            File saveImageDir = new File(imageSaveDir);
                            if (!saveImageDir.exists()) {
                                // Creates the whole path, parent folders included, the first time
                                // an image is saved.
                                saveImageDir.mkdirs();
                            }
                            // The millisecond timestamp names the file and also serves as the
                            // image key in imageItems and on the tile.
                            String imagePath = System.currentTimeMillis() + ".jpg";
                            File saveImageFile = new File(saveImageDir, imagePath);
                            FileOutputStream fos = new FileOutputStream(saveImageFile);
                            Bitmap image = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();
                            ThumbnailUtils.extractThumbnail(image, 200, 200);
                            // Writes the decoded bitmap as a JPEG at quality 50 into the saved
                            // file, and that file is what gets uploaded.
                            image.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                            fos.flush();
                            fos.close();
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // addImage runs on the UI thread because it redraws the tile
                                    // views.
                                    addImage(imagePath, image, saveImageFile);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An IOException from opening, writing or closing the streams
                            // dismisses the dialog and shows a toast, and no image is added.
                            ThreadUtils.runOnUiThread(() -> {
                                dialog.dismiss();
                                ToastUtils.show("图片读取失败");
                            });
                        }

                    }
                }).start();
            }

        }

    }

    public void addImage(String key, Bitmap image, File file) {
        // Appends at the end, so the new tile appears after the existing ones and before the add
        // tile.
        imageItems.add(new Triple<>(key, image, file));
        refreshImageViews();
    }

    public void removeImage(String key) {
        // Removes only the first entry with this key. The break leaves the loop right after
        // remove, so the for-each iterator never takes a step over the changed list, which would
        // throw ConcurrentModificationException.
        for (Triple<String, Bitmap, File> item : imageItems) {
            if (item.getFirst().equals(key)) {
                imageItems.remove(item);
                break;
            }
        }
        refreshImageViews();
        Log2.log("剩余缓存  " + imageItems.size());
    }


    /**
     * The tiles are drawn anew, one per image in list order, each 85x85 dp with 2 dp side and 5 dp
     * top and bottom margins. Each key is kept as the tag and in imageViewMap. An
     * add tile is appended only while fewer than four images exist, which caps picks at four.
     */
    public void refreshImageViews() {
        // Because the container is emptied first, getChildAt(i) finds nothing at index i, so each
        // pass builds a new tile.
        imageContainer.removeAllViews();
        for (int i = 0; i < imageItems.size(); i++) {
            Triple<String, Bitmap, File> item = imageItems.get(i);
            ImageAdnClose dynamicView = (ImageAdnClose) this.imageContainer.getChildAt(i);
            if (dynamicView == null) {
                dynamicView = new ImageAdnClose(getContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dp2px(85), ScreenUtils.dp2px(85));
                layoutParams.setMargins(ScreenUtils.dp2px(2) , ScreenUtils.dp2px(5) , ScreenUtils.dp2px(2) , ScreenUtils.dp2px(5) );
                dynamicView.setLayoutParams(layoutParams);
                imageContainer.addView(dynamicView);
            }
            dynamicView.setTag(item.getFirst());
            imageViewMap.put(item.getFirst(), dynamicView);
            dynamicView.setImage(item.getSecond());
            // Only a click whose view id is close_image deletes the image; other clicks on a
            // picture tile do nothing.
            dynamicView.setClickListener(new ImageAdnClose.ClickListener() {
                @Override
                public void onClick(Object key, View view) {
                    if (view.getId() == R.id.close_image) {
                        //删除
                        removeImage((String) key);
                        imageContainer.removeView(imageViewMap.get(key));
                    }
                }
            });
        }
        // Example: with three images, three picture tiles and one add tile are shown; adding a
        // fourth image drops the add tile until an image is deleted.
        if (imageItems.size() < 4) {
            ImageAdnClose dynamicView;
            dynamicView = new ImageAdnClose(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dp2px(85), ScreenUtils.dp2px(85));
            layoutParams.setMargins(ScreenUtils.dp2px(2) , ScreenUtils.dp2px(5) , ScreenUtils.dp2px(2) , ScreenUtils.dp2px(5));
            dynamicView.setLayoutParams(layoutParams);
            imageContainer.addView(dynamicView);

            // The add tile's tag is the literal Add, not an image key.
            dynamicView.setTag("Add");
            dynamicView.setImage(R.mipmap.up_down_image);
            dynamicView.setClickListener(new ImageAdnClose.ClickListener() {
                @Override
                public void onClick(Object key, View view) {
                    //添加图片
                    requestImagePick();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_feedback;
    }
}
