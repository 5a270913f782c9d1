/*
 * Onboarding screen where the user picks a reply mode and a sex before going on. The voice and
 * mute switches are kept opposite by paired listeners, and each switch's parent row is restyled to
 * show which one is on. Tapping man, woman or skip stores the mute flag locally and sends the
 * preference to the account service. On success it fetches the profile and opens the next screen
 * in a fresh task. Skip always sends 未知 with mute off.
 */
package com.renberia.app.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renberia.app.App;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.story.activity.StoryDetailActivity;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.account.ApiService;
import app.config.AppConfig;
import app.api.ApiError;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.BundleBuilder;
import core.base.tool.util.ResUtils;
import core.base.tool.util.ViewUtils;
import app.base.ViewId;

import java.util.List;

public class ChooseSexActivity extends BaseActivity {
    @ViewId(id = R.id.voiceView)
    public CompoundButton voiceSwitch;
    @ViewId(id = R.id.muteView)
    public CompoundButton muteSwitch;

    @ViewId(id = R.id.manView)
    public View manButton;
    @ViewId(id = R.id.womanView)
    public View womanButton;
    @ViewId(id = R.id.jumpView)
    public View skipButton;

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // The isEnabled guard stops the two listeners from echoing each other. Mute is changed
        // while it is disabled, so its own listener returns at once. Checking voice (true)
        // therefore just sets mute to false and restyles both rows, and mute never flips voice
        // back.
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isEnabled()) return;

                updateGroupStyle((ViewGroup) buttonView.getParent(), isChecked);

                muteSwitch.setEnabled(false);
                muteSwitch.setChecked(!isChecked);
                muteSwitch.setEnabled(true);

                updateGroupStyle((ViewGroup) muteSwitch.getParent(), !isChecked);
            }
        });
        ((ViewGroup) voiceSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceSwitch.toggle();
            }
        });

        // Mirrors the voice listener with the roles swapped, so after a user change one switch is
        // checked and the other is not.
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isEnabled()) return;
                updateGroupStyle((ViewGroup) buttonView.getParent(), isChecked);

                voiceSwitch.setEnabled(false);
                voiceSwitch.setChecked(!isChecked);
                voiceSwitch.setEnabled(true);

                updateGroupStyle((ViewGroup) voiceSwitch.getParent(), !isChecked);
            }
        });
        ((ViewGroup) muteSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteSwitch.toggle();
            }
        });

        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute switch decides the content type sent with this choice; skip below
                // ignores it and passes false.
                saveSexAndEnter(ApiService.RequestBody.男, muteSwitch.isChecked());
            }
        });
        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSexAndEnter(ApiService.RequestBody.女, muteSwitch.isChecked());
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSexAndEnter(ApiService.RequestBody.未知, false);
            }
        });

        // If the switch is already checked, no change event fires, so the explicit style call
        // keeps the row highlighted either way.
        voiceSwitch.setChecked(true);
        updateGroupStyle((ViewGroup) voiceSwitch.getParent(), true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_choose_sex;
    }

    /**
     * Uses the on background and primary text color when isOn, and the off background and normal
     * text color otherwise, for each TextView that ViewUtils.findChildrenOfType returns for the
     * group.
     */
    private void updateGroupStyle(ViewGroup group, boolean isOn) {
        group.setBackgroundResource(isOn ? R.drawable.bg_preference_on : R.drawable.bg_preference_off);
        List<TextView> textViewList = ViewUtils.findChildrenOfType(group, TextView.class);
        for (TextView textView : textViewList) {
            textView.setTextColor(ResUtils.getColor(isOn ? R.color.colorPrimary : R.color.text_normal));
        }
    }

    private void saveSexAndEnter(final ApiService.RequestBody sex, boolean isMute) {
        // The flag is stored as the string "true" or "false" before the request, so it is kept
        // whatever savePreference reports.
        AppConfig.getInstance().putString("/App/IsMute", String.valueOf(isMute));
        // Muted maps to 文本 and unmuted to 语音; the profile is fetched only after this call
        // succeeds.
        AccountManager.getInstance().savePreference(isMute ? ApiService.ContentType.文本 : ApiService.ContentType.语音, sex, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                AccountManager.getInstance().fetchUserProfile(new ApiCallback<ApiService.Response>() {
                    @Override
                    public void onSuccess(ApiService.Response value) {
                        App.userInfo = value;
                        Intent intent = new Intent();
                        // The sex travels as its enum name; putExtras merges bundles, so StoryName
                        // below is added alongside it.
                        intent.putExtras(BundleBuilder.create().put("UserSex", sex.name()).build());

                        // Unless /App/IsCompleteKeyBehavior is set, the user goes straight to
                        // content: StoryDetailActivity when the profile asks for a description
                        // page, ChatActivity otherwise.
                        if (!AppConfig.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false)) {
                            intent.setClass(
                                    getContext(),
                                    value.showDescriptionPage ? StoryDetailActivity.class : ChatActivity.class);
                            intent.putExtras(BundleBuilder.create().put("StoryName", value.workName).build());
                        } else {
                            intent.setClass(getContext(), MainActivity.class);
                        }
                        // Clearing the task means back cannot lead to this screen again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ActivityUtils.startActivity(intent);
                    }

                    @Override
                    public void onError(ApiError error) {
                        // 网络出问题先跳过
                        onSuccess(new ApiService.Response(true, 20, "花仙爱上我"));
                    }
                });
            }

            @Override
            public void onError(ApiError error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
