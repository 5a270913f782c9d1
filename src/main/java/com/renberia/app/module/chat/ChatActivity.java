/*
 * Hosts the conversation for one story. Typed or spoken input goes out through AnalyticsTracker.
 * Replies come back through dialogueListener, or through an interceptor when mute is on, and are
 * appended to MessageAdapter. An info-stream ad or a plot image fills the area above the chat. Two
 * flag maps gate the input controls: refreshInputState redraws the idle prompt only when every
 * playStateMap value is true, and beginAsrIfAllowed listens only when every inputModeMap value is
 * true. onPageShow registers the tracker, wake-word and ad-event listeners, onPageHide removes the
 * same set, and loadStoryDetail clears the list and starts the story on launch or on a new intent.
 */
package com.renberia.app.module.chat;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.tool.utils.KeyboardUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.client.app.entity.RecordFields;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.module.story.activity.StoryDetailActivity;
import com.renberia.app.module.user.activity.UserSettingActivity;
import com.renberia.app.widget.RatioView;
import com.renberia.app.widget.TitleBar;
import com.umeng.socialize.UMShareAPI;

import app.base.ViewId;
import app.manager.RewardManager;
import app.manager.reporte.ReportedActionManager;
import core.app.base.ui.chat.BaseChatAdapter;
import core.app.base.ui.chat.TitleActionCard;
import core.app.base.ui.chat.VoiceInputHost;
import app.ad.trigger.AdTriggerManager;
import app.upgrade.core.BookEventLogger;
import core.app.base.util.KeyboardScrollHelper;
import core.app.base.util.SoundPlayer;
import core.app.base.util.VoiceStateHelper;
import app.account.AccountManager;
import app.account.ApiCallback;
import core.sdk.ad.AdManager;
import core.sdk.advert.model.AdConfig;
import core.sdk.advert.model.AdResult;
import app.config.AppConfig;
import app.config.ConfigListener;
import app.sdk.widget.recycler.ViewHolder;
import app.api.ApiError;
import app.api.DialogLine;
import app.api.DialogResult;
import app.api.KeyValue;
import app.api.Subscription;
import app.api.UserInfo;
import core.base.tool.util.ActivityUtils;
import core.base.tool.util.AppUtils;
import core.base.tool.util.BundleBuilder;
import core.base.tool.util.Log2;
import core.base.tool.util.MapUtils;
import core.base.tool.util.PermissionUtils;
import core.base.tool.util.ResUtils;
import core.base.tool.util.ThreadUtils;
import core.base.tool.util.TaskTimer;
import app.sdk.util.image.ImageLoader;
import core.sdk.voice.AnalyticsTracker;
import core.sdk.voice.VoiceWakeUp;
import core.sdk.voice.VoiceWakeUpManager;
import app.core.ui.dialog.DialogBuilder;
import app.core.ui.dialog.impl.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * triggerVoiceInput is the VoiceInputHost.Callback entry; it replays a tap on the voice area
 * instead of starting recognition directly.
 */
public class ChatActivity extends BaseActivity implements VoiceInputHost.Callback {
    /**
     * Extra key for the story name: onInitArguments reads it, and openStoryChat and the title-bar
     * link write it when starting a chat or the detail page.
     */
    public static final String STORY_NAME_KEY = "StoryName";
    /**
     * Ad configuration, kept only when it has an info stream; while it is null, refreshAd,
     * preloadAd and applyAdResult return at once. A priority above 30 lets the ad take the place
     * of the plot image.
     */
    public AdConfig adInfo;
    /**
     * True between onPageShow and onPageHide; while false, refreshAdWithAction shows no new ad and
     * only reapplies lastAdResult so the timed refresh is scheduled again.
     */
    private boolean inForeground = false;


    @Override
    public int getLayoutId() {
        return R.layout.layout_chat;
    }

    @ViewId(id = R.id.muteCheckedView)
    public CompoundButton muteSwitch; // 全语音开关


    @ViewId(id = R.id.container)
    public RatioView adContainer; // 广告布局
    /**
     * Work details from the latest getWorkDetail success; the menu card reads its favourite flag,
     * and the favourite actions and events flip it.
     */
    public Subscription workInfo;
    public String storyName;
    /**
     * Reply countdown started by an event_chat_CountDown event. onAsrResult and onPageHide cancel
     * it, so BookEventLogger.onCountDownFinish runs only when no spoken answer arrives first.
     */
    public CountDownTimer countDownTimer;

    public void updateVolume(int volume) {

    }

    @Override
    public void onInitArguments(Bundle args) {
        super.onInitArguments(args);
        storyName = args.getString(STORY_NAME_KEY);
    }

    @Override
    public void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

    }

    @ViewId(id = R.id.stateLayout)
    public StateLayout stateLayout;

    @ViewId(id = R.id.errorView)
    public UniverseView errorView;

    @ViewId(id = R.id.refreshLoadView)
    public RefreshLoadView refreshLoadView;

    @ViewId(id = R.id.chatRecyclerView)
    public RecyclerView chatRecyclerView;

    @ViewId(id = R.id.plotImage)
    public ImageView plotImage; // 对话背景图

    public void onAsrBegin() {

    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        // The window is told not to resize or pan for the keyboard; scrollHelper, created below,
        // moves the chat views itself.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onInitView(savedInstanceState);
        /**
         * 工作流上报，进入工作
         */
        ReportedActionManager.Companion.getInstance().updateAction("initial_work_enter", "");

        // Vertical list with a small divider. The item animator is removed, so appended and
        // updated lines change in place without animation.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ResUtils.getDrawable(R.drawable.spacing_extra_small));
        chatRecyclerView.addItemDecoration(itemDecoration);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        chatRecyclerView.setAdapter(getAdapter());
        chatRecyclerView.setItemAnimator(null);
        refreshLoadView.setPureScrollModeOn(true);
        // Created here in ROOT mode because onPageShow attaches it to the views and callback and
        // onPageHide releases it, so it must exist before the first show.
        scrollHelper = new KeyboardScrollHelper();
        scrollHelper.setMode(KeyboardScrollHelper.Mode.ROOT);

        // The retry listener detaches itself while reloading and RetryCallback rebinds it, so
        // repeated taps during one reload start nothing.
        errorView.getPositiveView().setOnClickListener(new ErrorRetryListener(this));

        // Switching to typing interrupts playback: the current line is completed, the play flag is
        // marked finished and the prompt redrawn, and only then is the keyboard shown.
        toKeyboardModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().stopPlaying();
                getAdapter().completeLine();

                playStateMap.put("", true);
                refreshInputState();

                showKeyboardMode();
            }
        });

        // This view is shown instead of the keyboard switch when mute is on (see
        // updateVoiceModeUi), so it reuses that switch's logic.
        clickInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toKeyboardModeView.performClick();
            }
        });

        toVoiceModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceMode();
            }
        });

        // Sends typed text; blank or whitespace-only input is ignored. restoreDialogue runs before
        // stopDialogue so the unplayed lines of an interrupted reply still reach the list, and
        // then the user's line is added and the box cleared.
        inputConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                restoreDialogue();
                AnalyticsTracker.getInstance().stopDialogue();
                getAdapter().appendUserLine(new DialogLine(text, null, null, DialogLine.TYPE_USER, AccountManager.getInstance().getCurrentAccountId()));
                inputView.setText("");

                // With mute on, the reply goes to the interceptor instead of being played.
                // Triggers go to AdTriggerManager, and the reply lines, onNpcResponse and the
                // reward are posted onto the list's UI thread. Without mute, sendText's reply
                // arrives through dialogueListener.
                if (AppConfig.getInstance().getBoolean("/App/IsMute", false)) {
                    AnalyticsTracker.getInstance().sendTextSilently(text, new AnalyticsTracker.ResultInterceptor() {
                        @Override
                        public AnalyticsTracker.InterceptResult intercept(AnalyticsTracker.ResultType type, Map<AnalyticsTracker.ResultType, Object> data) {
                            DialogResult dialogResult = (DialogResult) data.get(type);
                            AdTriggerManager.triggerHandler.handle(type, data);
                            chatRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    List<DialogLine> result = dialogResult.getLines();
                                    for (DialogLine line : result) {
                                        getAdapter().appendLine(line);
                                    }
                                    onNpcResponse(dialogResult);
                                    RewardManager.Companion.getInstance().disReward(dialogResult, (ViewGroup) getContentView());
                                }
                            });

                            return new AnalyticsTracker.InterceptResult(true);
                        }
                    }, new AnalyticsTracker.SendOptions());
                } else {
                    AnalyticsTracker.getInstance().sendText(text);
                }
            }
        });
        // Keeps muteSwitch in step with the /App/IsMute config for the activity's whole life: the
        // listener is added on ON_CREATE and removed on ON_DESTROY, so it never outlives the views
        // it posts to.
        getLifecycle().addObserver(new LifecycleEventObserver() {
            private final ConfigListener muteListener = new ConfigListener() {
                @Override
                public void onChanged(String key, String newValue) {
                    muteSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            // The switch is disabled while it is set, so its change listener does
                            // not write the same value back to the config; refreshInputState then
                            // redraws the mute or voice prompt for the new value.
                            muteSwitch.setEnabled(false);
                            muteSwitch.setChecked(Boolean.valueOf(newValue));
                            muteSwitch.setEnabled(true);
                            refreshInputState();
                        }
                    });
                }
            };

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_CREATE) {
                    AppConfig.getInstance().addListener("/App/IsMute", muteListener);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    AppConfig.getInstance().removeListener("/App/IsMute", muteListener);
                }
            }
        });
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes made while the switch is enabled are stored, which means user taps;
                // programmatic sets happen with it disabled. showVoiceWaitState also disables it,
                // so mute cannot change mid-recognition.
                if (buttonView.isEnabled()) {
                    AppConfig.getInstance().putString("/App/IsMute", Boolean.valueOf(isChecked).toString());
                }
            }
        });
        // Initial state comes from the config, using the same disable, set, enable order so
        // nothing is written back.
        muteSwitch.setEnabled(false);
        muteSwitch.setChecked(AppConfig.getInstance().getBoolean("/App/IsMute", false));
        muteSwitch.setEnabled(true);

        // Typing filter. An insertion that is exactly one of the listed marks or digits passes as
        // it is. Otherwise every inserted char must be in the CJK Unified Ideographs block, or the
        // whole insertion is replaced by nothing. For example, "好" and "7" pass, "你好" passes
        // unchanged (null), and "a" or a pasted "ok" is dropped.
        InputFilter inputFilter = new InputFilter() {
            private boolean isChinese(char charToCheck) {
                return Character.UnicodeBlock.of(charToCheck) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only keep characters that are Chinese.
                Pattern p = Pattern.compile("[。！，？1234567890]");
                Matcher m = p.matcher(source.toString());
                if (m.matches()) {
                    return source;
                }

                for (int i = start; i < end; i++) {
                    if (!isChinese(source.charAt(i))) {
                        // 判断是否是中文
                        return "";
                    }
                }

                // No changes needed, passed in char sequence was unchanged.
                return null;
            }
        };
        inputView.setFilters(new InputFilter[]{inputFilter});


        // The adapter is told of every soft-keyboard height change.
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int keyboardHeight) {
                getAdapter().onKeyboardChanged();
            }
        });

        // The screen stays on for the chat, and the page opens in voice mode with the idle prompt
        // drawn before the story has loaded.
        getContentView().setKeepScreenOn(true);
        showVoiceMode();
        refreshInputState();

        // The content state is shown at once, and loadStoryDetail switches to the error state if
        // loading fails. Its callback has nothing to do here; only the retry path needs one.
        stateLayout.showState(ResUtils.getString(R.string.state_tag_content));
        loadStoryDetail(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
            }
        });


    }


    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        AdManager.getInstance().clear();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adInfo != null) {
                    adInfo.destroy();
                    adInfo = null;
                }

                // The timer cancel and session reset sit inside the container check, so they run
                // only when the container view was bound.
                if (adContainer != null) {
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }
                    TaskTimer.cancel(ChatActivity.class.getName());
                    AnalyticsTracker.getInstance().updateSessionParams(MapUtils.mapOf(new Pair<>("new_session", "true")));
                }
            }
        });
    }


    public KeyboardScrollHelper scrollHelper = null;

    @ViewId(id = R.id.posView)
    public View posView;
    @ViewId(id = R.id.chat_box)
    public View chatBox;
    @ViewId(id = R.id.screen_chat_box)
    public ViewGroup screenChatBox;


    /**
     * Called when playback moves to another speaker. When roleMap knows the speaker, the status
     * icon and hint show that role's avatar and name. Otherwise they show the default icon with
     * the raw speaker name plus ": ", or an empty hint when the speaker is null. The line at
     * speakerIndex is then appended to the list.
     */
    public void showSpeaker(List<DialogLine> dialogLines, int speakerIndex) {
        KeyValue role = roleMap.get(dialogLines.get(speakerIndex).getSpeaker());
        if (role == null) {
            stateImage.setImageResource(R.mipmap.ic_default_npc);
            if (dialogLines.get(speakerIndex).getSpeaker() == null) {
                stateHintText.setText("");
            } else {
                stateHintText.setText(dialogLines.get(speakerIndex).getSpeaker() + ": ");
            }
        } else {
            ImageLoader.loadWithPlaceholder(getContext(), role.getAvatarUrl(), R.mipmap.ic_default_npc, stateImage);
            stateHintText.setText(role.getName() + ": ");
        }

        getAdapter().appendLine(dialogLines.get(speakerIndex));
    }

    public void showKeyboardMode() {
        // Setting the input-mode entry to false makes beginAsrIfAllowed refuse to listen while the
        // user types; showVoiceMode sets it back to true.
        inputModeMap.put("InputMode", false);
        keyboardModeLayout.setVisibility(View.VISIBLE);
        voiceModeLayout.setVisibility(View.GONE);
        KeyboardUtils.showSoftInput(inputView);
    }

    /**
     * Finishes a played batch, always appending prevTexts first. isLast true (from
     * onPlayInterrupted) stops there. Otherwise the play and input flags are cleared and the next
     * step is chosen: finish if the story has ended, only redraw the prompt when the last list
     * item has no action, or start listening, falling back to the prompt when listening is not
     * allowed. An empty list also tries to listen.
     */
    public void onDialogueBatch(boolean isLast, List<DialogLine> texts, List<DialogLine> prevTexts) {
        // Playback is over, so the skip tap bound in onDialoguePlayBegin is removed.
        voiceModeLayout.setOnClickListener(null);
        dialogueState = "dialoguePlayEnd";

        for (DialogLine text : prevTexts) {
            getAdapter().appendLine(text);
        }
        if (!isLast) {
            playStateMap.put("", true);
            inputModeMap.put("", true);
            if (pageEnded) {
                finishActivity();
            } else if (getAdapter().getData().size() > 0) {
                if (TextUtils.isEmpty(getAdapter().getData().get(getAdapter().getItemCount() - 1).getAction())) {
                    refreshInputState();
                } else {
                    if (!beginAsrIfAllowed()) {
                        refreshInputState();
                    }
                }
            } else {
                if (!beginAsrIfAllowed()) {
                    refreshInputState();
                }
            }
        }
    }

    /**
     * Phase tag set by the UI steps: playDialogueBegin, dialoguePlayEnd, understandBegin,
     * canBeginAsr, or empty while listening or waiting.
     */
    public String dialogueState = "";

    /**
     * Marks playback active in inputModeMap, so beginAsrIfAllowed will not listen until
     * onDialogueBatch clears the flag. A batch that is still playing is stopped and its line
     * completed first, and a tap on the voice area then skips the new playback.
     */
    public void onDialoguePlayBegin(final List<DialogLine> texts) {
        inputModeMap.put("", false);
        if (AnalyticsTracker.getInstance().isPlaying()) {
            AnalyticsTracker.getInstance().stopPlaying();
            getAdapter().completeLine();
            playStateMap.put("", true);
        }
        dialogueState = "playDialogueBegin";
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().skipPlaying();
            }
        });
    }

    /**
     * Listening display. The play flag goes false so refreshInputState leaves it alone. The first
     * tap stops listening, shows the waiting hint and rebinds the tap so a second one stops
     * playback, completes the line and redraws the prompt. muteSwitch stays disabled until
     * onAsrResult, onAsrError or onAsrCancelled enables it again.
     */
    public void showVoiceWaitState() {

        playStateMap.put("", false);
        stateImage.setImageResource(R.mipmap.ic_voice);
        stateHintText.setText("倾听中...");
        dialogueState = "";
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().stopListening();
                stateHintText.setText("等待中...");
                dialogueState = "";
                voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance().stopPlaying();
                        getAdapter().completeLine();

                        playStateMap.put("", true);
                        refreshInputState();
                    }
                });
            }
        });

        muteSwitch.setEnabled(false);
    }

    /**
     * Ends listening on a recognition error. It plays the closing sound, shows the message as a
     * toast only when it is non-empty, redraws the prompt, completes the pending line and
     * re-enables the mute switch.
     */
    public void onAsrError(ApiError fail) {
        playStateMap.put("", true);
        SoundPlayer.play(R.raw.sound_asr_end);
        if (!TextUtils.isEmpty(fail.getMessage())) {
            ToastUtils.show(fail.getMessage());
        }
        refreshInputState();
        getAdapter().completeLine();
        muteSwitch.setEnabled(true);
    }

    /**
     * Same wrap-up as onAsrError, without a toast.
     */
    public void onAsrCancelled() {

        playStateMap.put("", true);
        SoundPlayer.play(R.raw.sound_asr_end);
        refreshInputState();
        getAdapter().completeLine();
        muteSwitch.setEnabled(true);
    }

    /**
     * A final spoken result cancels any reply countdown, plays the closing sound, adds the text as
     * the user's own line and re-enables mute. Unlike the error paths, it does not call
     * refreshInputState.
     */
    public void onAsrResult(String result) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        playStateMap.put("", true);
        SoundPlayer.play(R.raw.sound_asr_end);
        getAdapter().appendUserLine(new DialogLine(result, null, null, DialogLine.TYPE_USER, AccountManager.getInstance().getCurrentAccountId()));
        muteSwitch.setEnabled(true);
    }

    /**
     * Partial recognition text replaces the user's in-progress line through updateUserLine rather
     * than adding a new line each time; onAsrResult appends the final text.
     */
    public void appendUserText(String text) {
        getAdapter().updateUserLine(new DialogLine(text, null, null, DialogLine.TYPE_USER, AccountManager.getInstance().getCurrentAccountId()));
    }

    /**
     * Waiting for the reply: the play flag is set false so the prompt is not redrawn, and taps on
     * the voice area do nothing.
     */
    public void showUnderstanding() {
        playStateMap.put("", false);
        stateImage.setImageResource(R.mipmap.ic_default_npc);
        stateHintText.setText("...");
        dialogueState = "understandBegin";
        voiceModeLayout.setOnClickListener(null);
    }

    /**
     * Tracker failure: the message is shown as a toast and the prompt redrawn, while the mute
     * switch and the current line are left as they are.
     */
    public void onAsrFailed(ApiError fail) {
        Log2.log();
        playStateMap.put("", true);
        ToastUtils.show(fail.getMessage());
        refreshInputState();
    }

    public void onAsrTimeout() {
        Log2.log();
        playStateMap.put("", true);
        // 操作超时 处理流程
        refreshInputState();
    }

    /**
     * After applyPlotImage picks the top area, the reply's data JSON is checked. A pageStatus
     * other than 3 ends the story: pageEnded makes the next finished batch or wake-up close the
     * page, and the completion flag turns off the back-press confirmation. A reply with no
     * pageStatus changes nothing, and unparsable data is only logged.
     */
    public void onNpcResponse(DialogResult dialogResult) {
        playStateMap.put("", true);
        applyPlotImage(dialogResult);
        try {
            JSONObject jsonObject = new JSONObject(dialogResult.getData());
            if (jsonObject.has("pageStatus")) {
                if (jsonObject.optInt("pageStatus") != 3) {
                    pageEnded = true;
                    // 走完一个故事即完成关键行为：之后启动进入主页，返回也不再确认
                    AppConfig.getInstance().putString("/App/IsCompleteKeyBehavior", "true");
                    ReportedActionManager.Companion.getInstance().updateAction(RecordFields.FINISH_N_ROUNDS, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks what fills the top area from plotImgUrl in the reply data. With an image URL and an
     * info-stream ad of priority above 30, the ad is shown instead of the image and refreshed when
     * its load type is 2. With an image URL otherwise, the image is shown and the ad hidden. With
     * no image, only a load type 2 ad is refreshed. For example, priority 31 keeps the ad and
     * priority 30 shows the image.
     */
    private void applyPlotImage(DialogResult dialogResult) {
        try {
            JSONObject jsonObject = new JSONObject(dialogResult.getData());
            String backgroundPic = jsonObject.optString("plotImgUrl");
            Log2.log("" + backgroundPic);
            if (!TextUtils.isEmpty(backgroundPic) && adInfo != null && adInfo.getPriority() > 30) {
                Log2.log("广告信息不为空 广告优先级 " + adInfo.getPriority() + "  " + adInfo.getLoadType());
                if (plotImage.getVisibility() == View.VISIBLE) {
                    plotImage.setVisibility(View.GONE);
                }

                if (adContainer.getVisibility() != View.VISIBLE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
                if (adInfo.getLoadType() == 2) {
                    Log2.log("对话轮数加载广告");
                    refreshAd();
                }
            } else if (!TextUtils.isEmpty(backgroundPic)) {
                Log2.log("背景图片不为空 广告优先级不足 使用背景图");
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
                if (plotImage.getVisibility() != View.VISIBLE) {
                    plotImage.setVisibility(View.VISIBLE);
                }
                ImageLoader.load(getContext(), backgroundPic, plotImage);
            } else {
                Log2.log("没有背景图 加载广告");
                if (adInfo != null && adInfo.getLoadType() == 2) {
                    Log2.log("对话中刷新广告");
                    refreshAd();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVoiceMode() {
        // Voice mode sets the input-mode entry to true, which is one of the conditions
        // beginAsrIfAllowed needs.
        inputModeMap.put("InputMode", true);
        voiceModeLayout.setVisibility(View.VISIBLE);
        keyboardModeLayout.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(inputView);
    }

    /**
     * Returns true only when it starts listening: VoiceStateHelper is ready, every inputModeMap
     * value is true and mute is off. The start sound plays first and listening begins once it
     * ends. When some input flag is false and the playback entry is among them, the voice area
     * becomes a skip-playback button. Every other case returns false, which callers use to fall
     * back to refreshInputState.
     */
    public boolean beginAsrIfAllowed() {
        Log2.log("");
        if (VoiceStateHelper.isReady()) {
            if (MapUtils.allValuesEqual(inputModeMap, true)) {
                if (!muteSwitch.isChecked()) {
                    SoundPlayer.playThen(R.raw.sound_asr_begin, new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            AnalyticsTracker.getInstance().startListening();
                        }
                    });
                    return true;
                }
            } else {
                for (Map.Entry<String, Boolean> entry : inputModeMap.entrySet()) {
                    if (entry.getKey().equals("") && !entry.getValue()) {
                        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.getInstance().skipPlaying();
                            }
                        });
                    }
                }
            }
        }
        return false;
    }

    /**
     * Y of the view's top edge on the screen; refreshAdWithAction treats 0 or less as the ad
     * having been pushed off screen.
     */
    private int getScreenTop(View v) {
        int[] viewLoc = new int[2];
        v.getLocationOnScreen(viewLoc);
        return viewLoc[1];
    }

    @ViewId(id = R.id.stateHintText)
    public TextView stateHintText;
    @ViewId(id = R.id.stateImage)
    public ImageView stateImage;

    @ViewId(id = R.id.keyboardModeLayout)
    public View keyboardModeLayout;
    @ViewId(id = R.id.voiceModeLayout)
    public View voiceModeLayout;
    @ViewId(id = R.id.inputLayout)
    public View inputLayout;
    @ViewId(id = R.id.toKeyboardModeView)
    public View toKeyboardModeView;
    @ViewId(id = R.id.clickInputView)
    public View clickInputView;
    @ViewId(id = R.id.inputView)
    public EditText inputView;
    @ViewId(id = R.id.inputConfirmView)
    public View inputConfirmView;
    @ViewId(id = R.id.toVoiceModeView)
    public View toVoiceModeView;

    @Override
    public void onPageHide() {
        super.onPageHide();
        inForeground = false;
        hideKeyboard(inputView);
        scrollHelper.release();
        restoreDialogue();

        AdTriggerManager.unregister("ReceiveAdInfoStreamConfig", eventListener);
        AdTriggerManager.unregister("ReceiveAdInterstitialConfig", eventListener);
        AdTriggerManager.unregister("ReceiveAdBotTriggerConfig", eventListener);
        AdTriggerManager.unregister("ReceiveAdBotTriggerEnterConfig", eventListener);
        AdTriggerManager.unregister("ReceiveAdBotTriggerExitConfig", eventListener);
        AdTriggerManager.unregister("event_restart_work", eventListener);
        AdTriggerManager.unregister("event_favourite_work", eventListener);
        AdTriggerManager.unregister("event_chat_CountDown", countDownListener);


        VoiceWakeUpManager.getInstance().removeListener(voiceListener);
        VoiceStateHelper.detachListen();
        AnalyticsTracker.getInstance().removeDialogueListener(dialogueListener);
        VoiceStateHelper.detachPlay();

        AnalyticsTracker.getInstance().pause();
        AnalyticsTracker.getInstance().stopDialogue();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        playStateMap.put("", true);
        playStateMap.put("", true);
        playStateMap.put("", true);
        inputModeMap.put("", true);
        refreshInputState();
    }

    /**
     * Wake-word handler. If the story has ended it closes the page. Otherwise it drops any
     * unfinished reply after keeping its unplayed lines, clears the flags and, unless mute is on,
     * switches to voice mode and tries to listen.
     */
    public VoiceWakeUp.Listener voiceListener = new VoiceWakeUp.Listener() {
        @Override
        public void onWakeUp(String text) {
            if (pageEnded) {
                finishActivity();
            } else {
                if (AnalyticsTracker.getInstance().hasUnfinishedDialogue()) {
                    restoreDialogue();
                    AnalyticsTracker.getInstance().stopDialogue();
                    inputModeMap.put("", true);
                    playStateMap.put("", true);
                }
                if (!AppConfig.getInstance().getBoolean("/App/IsMute", false)) {
                    showVoiceMode();
                    beginAsrIfAllowed();
                }
            }
        }

        @Override
        public void onError(ApiError error) {
        }
    };

    /**
     * Forwards tracker callbacks to the activity's methods; play begin, listen begin and ASR error
     * tell VoiceStateHelper about the state first.
     */
    public AnalyticsTracker.DialogueListener dialogueListener = new AnalyticsTracker.DialogueListener() {

        @Override
        public void onSpeakerChanged(List<DialogLine> sentences, int startIndex) {
            showSpeaker(sentences, startIndex);
        }

        @Override
        public void onAsrCancelled() {
            ChatActivity.this.onAsrCancelled();
        }

        @Override
        public void onFailed(ApiError fail) {
            onAsrFailed(fail);
        }

        @Override
        public void onPartialText(String text) {
            appendUserText(text);
        }

        @Override
        public void onPlayBegin(List<DialogLine> texts) {
            VoiceStateHelper.notifyPlayState(getContext());
            onDialoguePlayBegin(texts);
        }

        @Override
        public void onListenBegin() {
            showVoiceWaitState();
        }

        @Override
        public void onPlayEnd(List<DialogLine> texts) {
            // Normal end: isLast false with no extra lines, so onDialogueBatch chooses the next
            // step (listen, prompt or finish).
            onDialogueBatch(false, texts, new ArrayList<DialogLine>());
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onPlayInterrupted(List<DialogLine> texts, int startIndex) {
            // Interrupted playback: the lines after startIndex are appended, and isLast true stops
            // onDialogueBatch there.
            Pair<List<DialogLine>, List<DialogLine>> pair = splitDialogue(texts, startIndex);
            onDialogueBatch(true, pair.first, pair.second);
        }

        @Override
        public void onTimeout() {
            onAsrTimeout();
        }

        @Override
        public void onAsrBegin() {
            VoiceStateHelper.notifyListenState(getContext());
            ChatActivity.this.onAsrBegin();
        }

        @Override
        public void onAsrResult(String text) {
            ChatActivity.this.onAsrResult(text);
        }

        @Override
        public void onAsrError(ApiError fail) {
            VoiceStateHelper.notifyListenState(getContext());
            ChatActivity.this.onAsrError(fail);
        }

        @Override
        public void onResponse(DialogResult dialogResult) {
            onNpcResponse(dialogResult);
            // 回复里的指令（重新开始、收藏、广告、倒计时）交给 AdTriggerManager，与静音时的拦截一样
            Map<AnalyticsTracker.ResultType, Object> result = new HashMap<>();
            result.put(AnalyticsTracker.ResultType.NLU_RESULT, dialogResult);
            AdTriggerManager.triggerHandler.handle(AnalyticsTracker.ResultType.NLU_RESULT, result);
            /**
             * 触发奖励，
             */
            RewardManager.Companion.getInstance().disReward(dialogResult, (ViewGroup) getContentView());
        }

        @Override
        public void onUnderstandBegin() {
            showUnderstanding();
        }

        @Override
        public void onVolumeChanged(int volume) {
            updateVolume(volume);
        }
    };

    /**
     * Returns false without starting anything when the top activity is already a ChatActivity for
     * this story; the match goes through TextUtils.equals, so two null names also count as equal.
     * It returns true without starting anything when the story detail page is on top, and
     * otherwise starts a chat for the story and returns true.
     */
    public static boolean openStoryChat(String storyName, DialogResult dialogResult) {
        if (ActivityUtils.getTopActivity() instanceof ChatActivity) {
            if (TextUtils.equals(storyName, ((ChatActivity) ActivityUtils.getTopActivity()).storyName)) {
                return false;
            }
        }
        if(ActivityUtils.getTopActivity() instanceof StoryDetailActivity) {
            return true;
        }
        ActivityUtils.startActivity(BundleBuilder.create().put(STORY_NAME_KEY, storyName).build(), ChatActivity.class);
        return true;
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        inForeground = true;
        AnalyticsTracker.getInstance().setStoryName(storyName);
        AccountManager.getInstance().getWorkDetail(storyName, new ApiCallback<Subscription>() {
            @Override
            public void onError(ApiError fail) {

            }

            @Override
            public void onSuccess(final Subscription work) {
                workInfo = work;
                // The ad configuration is loaded only after the work detail succeeds; if either
                // call fails, the current ad state stays as it was.
                AdManager.getInstance().loadAdConfig(ChatActivity.this, storyName, new AdManager.ResultCallback<AdConfig>() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(AdConfig adInfo) {
                        Log2.log("" + adInfo.getPriority() + "  " + adInfo.getConfigId() + "    " + adInfo.getLoadType() + "  " + adInfo.hasInfoStream + "  " + adInfo.hasInterstitial + " " + adInfo.interstitialPosition);
                        if (adInfo.hasInterstitial) {
                            Log2.log("");
                            // open-work-before shows the interstitial now; open-work-after only
                            // sets result code 10002 with storyHasAd and workname extras for the
                            // caller; open-work-play only logs.
                            if (adInfo.interstitialPosition.equals("open-work-before")) {
                                adInfo.showInterstitial(ChatActivity.this, null, new AdConfig.Callback() {
                                    @Override
                                    public void updateStyle() {

                                    }

                                    @Override
                                    public void adError(AdResult adResult, ApiError error) {

                                    }

                                    @Override
                                    public void updateAdInfo(AdResult adResult) {

                                    }
                                });
                            } else if (adInfo.interstitialPosition.equals("open-work-after")) {
                                Log2.log("进入退出后有插屏广告的作品，直接进入作品");
                                Intent result = new Intent();
                                result.putExtras(BundleBuilder.create().putBoolean("storyHasAd", true).put("workname", storyName).build());
                                setResult(10002, result);
                            } else if (adInfo.interstitialPosition.equals("open-work-play")) {
                                Log2.log("进入使用中有插屏广告的作品，直接进入作品");
                            }
                        }

                        // An info-stream config is kept in adInfo. Load type 2 waits for a reply
                        // (applyPlotImage) before showing, and any other type shows now. Without
                        // an info stream, the container is emptied, set to wrap content and
                        // hidden.
                        if (adInfo.hasInfoStream) {
                            ChatActivity.this.adInfo = adInfo;

                            if (adInfo.getLoadType() != 2) {
                                Log2.log("");
                                refreshAd();
                            } else {
                                Log2.log("对话轮数中添加信息流广告");
                            }
                        } else {
                            if (adContainer.getChildCount() > 0) {
                                adContainer.removeAllViews();
                            }
                            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            adContainer.setLayoutParams(layoutParams);
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }

        });
        scrollHelper.attach(this)
                .setViews(chatBox, chatRecyclerView, posView, inputLayout)
                .setCallback(new KeyboardScrollHelper.Callback() {
                    @Override
                    public KeyboardScrollHelper.Mode getTargetMode(boolean isShow) {
                        if (plotImage.getVisibility() == View.VISIBLE) {

                            return KeyboardScrollHelper.Mode.ROOT;
                        }
                        if (adContainer != null && adContainer.getChildCount() > 0) {
                            return KeyboardScrollHelper.Mode.ROOT;
                        }

                        int[] result = new int[2];
                        chatRecyclerView.getLocationOnScreen(result);
                        Log2.log("当前距离屏幕Y的距离  " + result[1] + "" + screenChatBox.getHeight() * 0.5);
                        if (result[1] > screenChatBox.getHeight() * 0.5) {
                            Log2.log("高度小于屏幕的3/2");
                            return KeyboardScrollHelper.Mode.ROOT;
                        }
                        return null;
                    }

                    @Override
                    public void onKeyboardToggled(boolean isShow) {
                        // Keeps the newest line in view whenever the keyboard opens or closes.
                        chatRecyclerView.scrollToPosition(getAdapter().getData().size() - 1);
                    }

                    @Override
                    public int getTopOffset() {
                        if (plotImage.getVisibility() == View.VISIBLE) {
                            return plotImage.getHeight();
                        }
                        if (adContainer.getChildCount() > 0) {
                            return adContainer.getHeight();
                        }
                        return 0;
                    }
                }).apply();

        VoiceWakeUpManager.getInstance().addListener(voiceListener);

        // Wake-word detection starts only with microphone permission; the listener is added either
        // way.
        if (PermissionUtils.isGranted("MICROPHONE")){
            VoiceWakeUpManager.getInstance().start();
        }
        // A turn still under way is another screen's, of another story: it is dropped, not shown here.
        AnalyticsTracker.getInstance().stopDialogue();
        AnalyticsTracker.getInstance().addDialogueListener(dialogueListener);

        // These eight registrations match the eight unregistrations in onPageHide; the countdown
        // event has its own listener.
        AdTriggerManager.register("ReceiveAdInfoStreamConfig", eventListener);
        AdTriggerManager.register("ReceiveAdInterstitialConfig", eventListener);
        AdTriggerManager.register("ReceiveAdBotTriggerConfig", eventListener);
        AdTriggerManager.register("ReceiveAdBotTriggerEnterConfig", eventListener);
        AdTriggerManager.register("ReceiveAdBotTriggerExitConfig", eventListener);
        AdTriggerManager.register("event_restart_work", eventListener);
        AdTriggerManager.register("event_chat_CountDown", countDownListener);
        AdTriggerManager.register("event_favourite_work", eventListener);
    }

    /**
     * Handles ad and story events on the UI thread. A restart keeps the unplayed lines, stops the
     * reply and then empties the list.
     */
    public AdTriggerManager.AdEventListener eventListener = new AdTriggerManager.AdEventListener() {

        @Override
        public void onEvent(String eventKey, final Object data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (eventKey) {
                        case "event_restart_work":
                            Log2.log("");
                            ChatActivity.this.restoreDialogue();
                            AnalyticsTracker.getInstance().stopDialogue();
                            getAdapter().setData(new ArrayList<DialogLine>());
                            break;
                        case "event_favourite_work":
                            // Favourite events carry an int code: 10006 sets the favourite flag,
                            // 10012 clears it, and any other code leaves it as it was.
                            int code = (int) data;
                            if (code == 10006) {
                                workInfo.setFavourite(true);
                            } else if (code == 10012) {
                                workInfo.setFavourite(false);
                            }
                            break;
                        case "ReceiveAdBotTriggerConfig":
                            Log2.log("接收到广告指令 " + data);
                            // A bot-triggered ad cancels the timed refresh and shows an ad right
                            // away, passing the event data as its config.
                            TaskTimer.cancel(ChatActivity.class.getName());

                            refreshAdWithAction((String) data);
                            break;
                        case "ReceiveAdBotTriggerEnterConfig":
                            Log2.log("打开广告界面 " + data);
                            // Opens the latest ad's URL in a viewing app, but only when an ad
                            // supplied one.
                            if (!TextUtils.isEmpty(adUrl)) {
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_VIEW);
                                it.setData(Uri.parse(adUrl));
                                getContext().startActivity(it);
                            }
                            break;
                        case "ReceiveAdBotTriggerExitConfig":
                            Log2.log("" + data);
                            break;
                        case "ReceiveAdInterstitialConfig":
                            preloadAd();
                            break;
                        case "ReceiveAdInfoStreamConfig":
                            refreshAd();
                            break;

                    }
                }
            });

        }
    };

    /**
     * URL of the most recent info-stream ad, or empty when that ad had none.
     */
    public String adUrl = "";

    /**
     * The event data is the countdown length in milliseconds, used as both the total and the tick
     * interval, and a new event replaces any running timer. For example, 15000 calls onFinish 15
     * seconds later unless onAsrResult or onPageHide cancels it first.
     */
    public AdTriggerManager.AdEventListener<Integer> countDownListener = new AdTriggerManager.AdEventListener<Integer>() {
        @Override
        public void onEvent(String eventKey, final Integer data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(data.intValue(), data.intValue()) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            BookEventLogger.onCountDownFinish();
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    };
                    countDownTimer.start();
                }
            });

        }
    };

    @Override
    public void triggerVoiceInput() {
        Log2.log("");
        voiceModeLayout.callOnClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to UMShareAPI, which needs it for its share flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Last ad result; it is reused to schedule the timed refresh again when no new ad could be
     * shown.
     */
    public AdResult lastAdResult = null;

    /**
     * Stores the result first, even without adInfo, so later skipped refreshes can reuse it.
     * Strategy 0 with refreshMillis schedules one refresh under this class's name, with the value
     * divided by 1000: "30000" is passed as 30. Strategy 0 without refreshMillis, or strategy 1,
     * only logs.
     */
    private void applyAdResult(AdResult roundAdLoadStrategy) {

        lastAdResult = roundAdLoadStrategy;
        if (adInfo == null) {
            return;
        }
        if (roundAdLoadStrategy.getStrategy() == 0) {
            if (TextUtils.isEmpty(roundAdLoadStrategy.getRefreshMillis())) {
                Log2.log("进入通用广告不存在时间参数");
            } else {
                Log2.log("进入时间刷新广告" + (Integer.parseInt(roundAdLoadStrategy.getRefreshMillis()) / 1000));
                // Refresh the ad again once the scheduled interval has elapsed.
                TaskTimer.schedule(ChatActivity.class.getName(),System.currentTimeMillis(),(Integer.parseInt(roundAdLoadStrategy.getRefreshMillis()) / 1000),1,new TaskTimer.Callback() {
                    @Override
                    public void onFinish() {
                        refreshAd();
                    }

                    @Override
                    public void onTick(String name, Long startTime, Integer duration, Integer count, Long remaining) {
                    }
                });
            }
        } else if (roundAdLoadStrategy.getStrategy() == 1) {
            Log2.log("");
        } else {
            roundAdLoadStrategy.getStrategy();
        }
    }

    private void refreshAd() {
        refreshAdWithAction(null);
    }

    /**
     * Shows or reloads the info-stream ad on the UI thread. It returns at once in landscape or
     * without adInfo. A priority above 30 first swaps the plot image for the ad container. The ad
     * is shown only when the container is visible, the page is in the foreground and the
     * container's top is on screen. config carries a bot command's data, or null for an ordinary
     * refresh.
     */
    private void refreshAdWithAction(final String config) {
        Log2.log("");
        if (isLandscape()) {
            Log2.log("");
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adInfo == null) {
                    return;
                }
                if (adInfo.getPriority() > 30) {
                    if (plotImage.getVisibility() == View.VISIBLE) {
                        plotImage.setVisibility(View.GONE);
                    }
                    if (adContainer.getVisibility() != View.VISIBLE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
                Log2.log("");
                if (adContainer.getVisibility() == View.VISIBLE) {
                    if (inForeground) {
                        Log2.log("当前广告高度 " + getScreenTop(adContainer));
                        if (getScreenTop(adContainer) > 0) {
                            Log2.log("前台进行广告刷新 倒计时刷新");
                            // The list's scroll state is saved before the ad loads and restored
                            // after updateAdInfo, posted to the list, so that adding or resizing
                            // the ad does not move the chat.
                            final Parcelable listState = chatRecyclerView.getLayoutManager().onSaveInstanceState();
                            adInfo.showInfoStream(ChatActivity.this, null, config, adContainer, screenChatBox, new AdConfig.Callback() {

                                @Override
                                public void updateStyle() {
                                    chatRecyclerView.scrollToPosition(getAdapter().getData().size() - 1);
                                }

                                @Override
                                public void updateAdInfo(AdResult adResult) {
                                    // The stored URL comes from the ad result and is cleared when
                                    // that result has none, so an open-ad event never opens an
                                    // older ad's link; applyAdResult then schedules the next timed
                                    // refresh.
                                    if (!TextUtils.isEmpty(adResult.getUrl())) {
                                        adUrl = adResult.url;
                                    } else {
                                        adUrl = "";
                                    }
                                    ChatActivity.this.applyAdResult(adResult);
                                    if (chatRecyclerView != null) {
                                        chatRecyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        chatRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
                                                    }
                                                });
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void adError(AdResult adResult, ApiError error) {
                                    Log2.log("" + error.toString());
                                    if (adResult != null) {
                                        ChatActivity.this.applyAdResult(adResult);
                                    }
                                }
                            });
                        } else {
                            // The ad is hidden behind the keyboard, so no new ad is shown, but the
                            // last result is reapplied to keep the timed refresh going.
                            Log2.log("广告被输入法遮挡 不进行倒计时刷新");
                            if (lastAdResult != null) {
                                applyAdResult(lastAdResult);
                            }
                        }
                    } else {
                        Log2.log("进入后台不进行广告刷新 倒计时刷新");
                        if (lastAdResult != null) {
                            applyAdResult(lastAdResult);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts or restarts the story using its name as the message. With mute on, the text is sent
     * silently and the reply is handled by the same interceptor steps as typed input; otherwise
     * BookEventLogger.startStory sends it.
     */
    public void sendStoryMessage(final String message) {
        if (AppConfig.getInstance().getBoolean("/App/IsMute", false)) {
            AnalyticsTracker.getInstance().sendTextSilently("" + message, new AnalyticsTracker.ResultInterceptor() {
                @Override
                public AnalyticsTracker.InterceptResult intercept(AnalyticsTracker.ResultType type, Map<AnalyticsTracker.ResultType, Object> data) {
                    DialogResult dialogResult = (DialogResult) data.get(type);
                    AdTriggerManager.triggerHandler.handle(type, data);

                    chatRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            List<DialogLine> result = dialogResult.getLines();
                            for (DialogLine line : result) {
                                getAdapter().appendLine(line);
                            }
                            onNpcResponse(dialogResult);
                            RewardManager.Companion.getInstance().disReward(dialogResult, (ViewGroup) getContentView());
                        }
                    });

                    return new AnalyticsTracker.InterceptResult(true);
                }
            }, new AnalyticsTracker.SendOptions());
        } else {
            BookEventLogger.startStory(message);
        }
    }


    @Override
    public void onBackPressed() {
        if (!AppConfig.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false)) {
            new DialogBuilder(getContext()).setLayout(R.layout.layout_normaldialog)
                    .setStyle(R.style.TranslucentDialog).applyDefaultSize().applyDefaultGravity()
                    .setCancelable(false)
                    .setMessage("未完成异世界探索之旅，现在退出将离开异世界，请确认是否继续")
                    .setNegativeText("继续探索")
                    .setNegativeListener(new CommonDialog.Listener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveText("退出")
                    .setPositiveListener(new CommonDialog.Listener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            AppUtils.exitApp();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public MessageAdapter getAdapter() {
        return adapter;
    }

    public MessageAdapter adapter = new MessageAdapter();

    /**
     * Maps a speaker name to a role with a name and avatar; showSpeaker and bindItem fall back to
     * the default icon and the raw name for any speaker not in it.
     */
    public Map<String, KeyValue> roleMap = new HashMap<>();
    /**
     * Set by onNpcResponse when a reply ends the story; the next finished batch or wake-up then
     * closes the page.
     */
    public boolean pageEnded = false;
    /**
     * Playback flags. refreshInputState redraws the prompt only when every value is true, and the
     * listening and understanding displays set them false to keep their state on screen.
     */
    public Map<String, Boolean> playStateMap = new HashMap<>();
    /**
     * Input flags holding an input-mode entry (voice true, keyboard false) and a playback entry
     * (false while a reply plays); beginAsrIfAllowed needs every value true.
     */
    public Map<String, Boolean> inputModeMap = new HashMap<>();

    /**
     * Binds chat rows. Rows of heViewType show the speaker's role from roleMap or the default icon
     * with the raw speaker name, and all other rows show the current account's avatar and
     * nickname; every row shows the line's content.
     */
    private class MessageAdapter extends BaseChatAdapter {


        @Override
        public Object getHeaderLayoutId() {
            return R.layout.item_chat_he;
        }

        @Override
        public Object getItemLayoutId() {
            return R.layout.item_chat_i;
        }

        @Override
        public void bindItem(ViewHolder holder, DialogLine item, int position) {

            if (holder.getViewType() == heViewType) {
                KeyValue role = roleMap.get(item.getSpeaker());
                if (role == null) {
                    holder.imageView(R.id.avatarView).setImageResource(R.mipmap.ic_default_npc);
                    holder.getTextView(R.id.nameView).setText(item.getSpeaker());
                } else {
                    ImageLoader.loadWithPlaceholder(getContext(), role.getAvatarUrl(), R.mipmap.ic_default_npc, holder.imageView(R.id.avatarView));
                    holder.getTextView(R.id.nameView).setText(role.getName());
                }
            } else {
                UserInfo userInfo = AccountManager.getInstance().getCurrentAccount();
                ImageLoader.loadWithPlaceholder(getContext(), userInfo.getAvatarUrl(), R.mipmap.ic_default_npc, holder.imageView(R.id.avatarView));
                holder.getTextView(R.id.nameView).setText(userInfo.getNickname());
            }

            holder.getTextView(R.id.contentView).setText(item.getContent());
        }
    }

    /**
     * Splits the lines around the index of the line being played: the first list holds up to and
     * including startIndex and the second holds the rest. For example, with 5 lines and startIndex
     * 2, the lists hold 3 and 2 lines. A negative index puts every line in the second list, and
     * startIndex must stay below the size.
     */
    public Pair<List<DialogLine>, List<DialogLine>> splitDialogue(List<DialogLine> texts, int startIndex) {
        List<DialogLine> texts1 = new ArrayList<>();
        List<DialogLine> texts2 = new ArrayList<>();
        if (startIndex < 0) {
            texts2.addAll(texts);
        } else {
            texts1.addAll(texts.subList(0, startIndex + 1));
            texts2.addAll(texts.subList(startIndex + 1, texts.size()));
        }
        return new Pair<>(texts1, texts2);
    }

    /**
     * Appends the lines of an unfinished reply that have not been played yet, so callers run it
     * before stopDialogue to keep those lines in the chat.
     */
    public void restoreDialogue() {
        if (AnalyticsTracker.getInstance().hasUnfinishedDialogue()) {
            Pair<List<DialogLine>, List<DialogLine>> pair = splitDialogue(AnalyticsTracker.getInstance().getDialogueLines(), AnalyticsTracker.getInstance().getPlayIndex());
            for (DialogLine text : pair.second) {
                getAdapter().appendLine(text);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onInitArguments(intent.getExtras());
        loadStoryDetail(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
            }
        });
    }

    /**
     * Hides the plot image, clears the list and fetches the work. On failure it shows a toast and
     * the error state and passes false. On success it fills the title bar and menu, loads the
     * cover, starts the story and passes true. Both outcomes reach resultCallback on the UI
     * thread.
     */
    public void loadStoryDetail(final Consumer<Boolean> resultCallback) {

        plotImage.setVisibility(View.GONE);
        getAdapter().setData(new LinkedList<DialogLine>());
        AccountManager.getInstance().getWorkDetail(storyName, new ApiCallback<Subscription>() {
            @Override
            public void onError(ApiError fail) {
                ToastUtils.show(fail.getMessage());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stateLayout.showState(ResUtils.getString(R.string.state_tag_error));
                        resultCallback.accept(false);
                    }
                });
            }

            @Override
            public void onSuccess(final Subscription work) {
                workInfo = work;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stateLayout.showState(ResUtils.getString(R.string.state_tag_content));
                        getTitleBar().setAuthorNameDes("" + work.getAuthor());
                        getTitleBar().setAuthorNameDesAppearance(R.style.TitleBarMyTitleText);

                        getTitleBar().setWorkName(storyName, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityUtils.startActivity(BundleBuilder.create().put(STORY_NAME_KEY, storyName).build(), StoryDetailActivity.class);
                            }
                        });
                        getTitleBar().setWorkNameAppearance(R.style.TitleBarTitleText);
                        getTitleBar().addAction(R.mipmap.menu_btn, "menu", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TitleActionCard card = new TitleActionCard();
                                // The card gets the current favourite flag, so it can show the
                                // matching add or remove action.
                                card.setArguments(BundleBuilder.create().putBoolean("data", workInfo.isFavourite()).build());
                                card.show(getSupportFragmentManager(), "TitleActionCard");
                                card.setOnItemClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        switch (view.getId()) {
                                            case R.id.card_restart:
                                                ToastUtils.show("为你重新开始");
                                                BookEventLogger.restartStory();
                                                sendStoryMessage(storyName);
                                                break;
                                            case R.id.card_report_the_problem:
                                                BookEventLogger.reportProblem();
                                                break;
                                            case R.id.card_full_screen:
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                break;
                                            case R.id.card_favourite:
                                                // The favourite flag changes only when the server
                                                // answers; on error it is set back to the value it
                                                // had before.
                                                if (workInfo.isFavourite()) {
                                                    //取消关注
                                                    AccountManager.getInstance().removeFavourite(workInfo.getWorkName(), new ApiCallback<Void>() {
                                                        @Override
                                                        public void onError(ApiError fail) {
                                                            ToastUtils.show("取消收藏失败");
                                                            workInfo.setFavourite(true);
                                                        }

                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            ToastUtils.show("已取消收藏");
                                                            workInfo.setFavourite(false);
                                                        }
                                                    });
                                                } else {
                                                    //点击收藏
                                                    AccountManager.getInstance().addFavourite(workInfo.getWorkName(), new ApiCallback<Void>() {

                                                        @Override
                                                        public void onError(ApiError fail) {
                                                            ToastUtils.show("收藏作品失败");
                                                            workInfo.setFavourite(false);
                                                        }

                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            ToastUtils.show("收藏作品成功");
                                                            workInfo.setFavourite(true);
                                                        }
                                                    });
                                                }
                                                break;
                                            case R.id.card_setting:
                                                ActivityUtils.startActivity(UserSettingActivity.class);
                                                break;
                                        }
                                        // The card closes after any item, including ids not
                                        // handled above.
                                        card.close();
                                    }
                                });

                            }
                        });
                        ImageLoader.loadWithPlaceholder(getContext(), work.getCoverUrl(), R.mipmap.pic_story_default, getTitleBar().getWorkIconView());
                        // Starting the story sends its name as the first message, and only then is
                        // true passed on.
                        sendStoryMessage(storyName);
                        resultCallback.accept(true);

                    }
                });
            }
        });
    }

    /**
     * Shows adInfo's interstitial when an interstitial event arrives and ignores all of its
     * callbacks; with no info-stream config it does nothing.
     */
    public void preloadAd() {
        if (adInfo == null) {
            return;
        }
        adInfo.showInterstitial(this, null, new AdConfig.Callback() {
            @Override
            public void updateStyle() {

            }

            @Override
            public void adError(AdResult task, ApiError error) {
            }

            @Override
            public void updateAdInfo(AdResult task) {

            }
        });
    }

    /**
     * The menu's full-screen item switches to landscape, and refreshAdWithAction shows no ads in
     * landscape.
     */
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Draws the idle input area. With mute on, the voice status is hidden and a tap on the voice
     * area opens the keyboard. With mute off, the default icon and wake-phrase hint are shown, the
     * phase becomes canBeginAsr and a tap tries to listen.
     */
    public void updateVoiceModeUi() {
        if (AppConfig.getInstance().getBoolean("/App/IsMute", false)) {
            stateImage.setVisibility(View.GONE);
            stateHintText.setVisibility(View.GONE);
            toKeyboardModeView.setVisibility(View.GONE);
            clickInputView.setVisibility(View.VISIBLE);
            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toKeyboardModeView.performClick();
                }
            });
        } else {
            stateImage.setVisibility(View.VISIBLE);
            toKeyboardModeView.setVisibility(View.VISIBLE);
            clickInputView.setVisibility(View.GONE);
            stateImage.setImageResource(R.mipmap.ic_default_npc);
            stateHintText.setVisibility(View.VISIBLE);
            stateHintText.setText("请对我说 “你好晓悟”");
            dialogueState = "canBeginAsr";
            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beginAsrIfAllowed();
                }
            });
        }
    }

    /**
     * The idle prompt is drawn only when no playback, listening or understanding has a play flag
     * set to false.
     */
    public void refreshInputState() {
        if (MapUtils.allValuesEqual(playStateMap, true)) {
            updateVoiceModeUi();
        }
    }
}
