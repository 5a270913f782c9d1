/*
 * Runs the home chat screen, where dialogue lines from the shared AnalyticsTracker session, typed
 * text and wake-up events are shown in one RecyclerView. Tracker callbacks arrive through
 * asrListener and are moved to the UI thread before they touch views. Each step updates two maps.
 * taskStates marks ASR, NLU and TTS as busy or idle, and refreshInputMode redraws the voice button
 * only once every task is idle. modeStates combines the input mode with TTS, and startAsrIfIdle
 * starts listening only when both are true. onPageResume registers the listeners and resets all
 * state, and onPagePause unregisters them.
 */
package com.renberia.app.module.chat;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.renberia.app.App;
import com.renberia.app.R;

import lib.app.base.chat.handler.impl.NluResultHandler;
import core.app.base.ui.chat.BaseChatAdapter;
import lib.app.base.chat.view.VoiceService;
import app.base.BaseActivity2;
import app.base.ViewId;
import app.upgrade.core.AudioFocusManager;
import core.app.base.util.VoiceStateHelper;
import core.app.base.util.KeyboardScrollHelper;
import core.app.base.util.SoundPlayer;
import app.account.AccountManager;
import app.config.AppConfig;
import app.config.ConfigListener;
import core.sdk.voice.AnalyticsTracker;
import core.sdk.voice.VoiceWakeUp;
import core.sdk.voice.VoiceWakeUpManager;
import app.api.ApiError;
import app.api.DialogLine;
import app.api.DialogResult;
import core.base.tool.util.Log2;
import core.base.tool.util.MapUtils;
import core.base.tool.util.ResUtils;
import core.base.tool.util.ThreadUtils;
import app.sdk.widget.recycler.RecyclerAdapter;
import app.sdk.widget.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 首页聊天页面
 */
public class HomeChatFragment extends BaseActivity2 {
    @ViewId(id = R.id.refreshLoadView)
    public RefreshLoadView refreshLoadView;

    @ViewId(id = R.id.chatRecyclerView)
    public RecyclerView chatRecyclerView;

    /**
     * Shown by showVoiceMode and hidden by showKeyboardMode, opposite keyboardModeLayout. Its
     * click listener is replaced at each dialogue stage.
     */
    @ViewId(id = R.id.voiceModeLayout)
    public View voiceModeLayout;
    @ViewId(id = R.id.stateHintText)
    public TextView stateHintText;

    @ViewId(id = R.id.stateImage)
    public ImageView stateImage;

    @ViewId(id = R.id.keyboardModeLayout)
    public View keyboardModeLayout;

    /**
     * homeChatPos and inputLayout are passed to scrollHelper in onPageResume, which positions the
     * content while the soft keyboard is open.
     */
    @ViewId(id = R.id.home_chat_pos)
    public View homeChatPos;
    @ViewId(id = R.id.inputLayout)
    public View inputLayout;
    @ViewId(id = R.id.inputView)
    public EditText inputView;
    @ViewId(id = R.id.inputConfirmView)
    public View inputConfirmView;

    @ViewId(id = R.id.keyIcon)
    public ImageView keyIcon;

    @ViewId(id = R.id.toVoiceModeView)
    public View toVoiceModeView;

    /**
     * Shows the "/App/IsMute" config value. The code disables it while it sets the value, so
     * onCheckedChanged does not write back to the config.
     */
    @ViewId(id = R.id.muteCheckedView)
    public CompoundButton muteCheckedView;

    /**
     * Wake-up handler. An unfinished dialogue is flushed and stopped, and TTS is marked idle in
     * both maps so that startAsrIfIdle is not blocked by the interrupted answer. Voice mode is
     * then shown before listening starts, because showVoiceMode sets InputMode to true, which
     * startAsrIfIdle requires.
     */
    public VoiceWakeUp.Listener speechListener = new VoiceWakeUp.Listener() {
        @Override
        public void onWakeUp(String txt) {
            if (AnalyticsTracker.getInstance().hasUnfinishedDialogue()) {
                appendPending();
                AnalyticsTracker.getInstance().stopDialogue();
                modeStates.put("TTS", true);
                taskStates.put("TTS", true);
            }
            if (!AppConfig.getInstance().getBoolean("/App/IsMute", false)) {
                showVoiceMode();
                startAsrIfIdle();
            }
        }

        @Override
        public void onError(ApiError error) {
        }
    };

    /**
     * Added on pause and removed on resume, so the audio focus singleton holds at most this one.
     */
    private final AudioFocusManager.AudioFocusListener focusListener = new AudioFocusManager.AudioFocusListener() {
        @Override
        public void onFocusChanged(boolean hasFocus) {

        }
    };

    /**
     * Tracker callbacks. Each one that does work posts to the UI thread via
     * ThreadUtils.runOnUiThread before it touches views, the adapter or the state maps.
     */
    public AnalyticsTracker.DialogueListener asrListener = new AnalyticsTracker.DialogueListener() {
        @Override
        public void onFailed(ApiError error) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    onNluFailed(error);
                }
            });
        }

        @Override
        public void onPartialText(String text) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onTextInput(text);
                }
            });
        }

        @Override
        public void onResponse(DialogResult result) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onNluResult(result);
                }
            });
        }

        @Override
        public void onAsrError(ApiError error) {

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log2.log("语音识别错误 " + error.toString());
                    // The listen state is reported to VoiceStateHelper before onAsrFailed resets
                    // the button.
                    VoiceStateHelper.notifyListenState(getContext());
                    onAsrFailed(error);
                }
            });
        }

        @Override
        public void onAsrResult(String text) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onAsrResult(text);
                }
            });

        }

        @Override
        public void onAsrBegin() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceStateHelper.notifyListenState(getContext());

                    HomeChatFragment.this.onListenStart();
                }
            });
        }

        @Override
        public void onTimeout() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onNluDone();
                }
            });
        }

        @Override
        public void onUnderstandBegin() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.showNluLoading();
                }
            });
        }

        @Override
        public void onIdle() {
        }

        // splitHistory places the lines up to splitIndex in pair.first and the rest in
        // pair.second. appendMessages adds only pair.second, and fromHistory=true leaves the TTS
        // state and the button unchanged.
        @Override
        public void onPlayInterrupted(final List<DialogLine> history, final int splitIndex) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Pair<List<DialogLine>, List<DialogLine>> pair = splitHistory(history, splitIndex);
                    appendMessages(true, pair.first, pair.second);
                }
            });
        }

        @Override
        public void onListenBegin() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wake-up engine is restarted here if it is inactive, so a wake phrase can
                    // still interrupt while the tracker is listening.
                    if (!VoiceWakeUpManager.getInstance().isActive()) {
                        VoiceWakeUpManager.getInstance().start();
                    }
                    HomeChatFragment.this.showListening();
                }
            });
        }

        @Override
        public void onSpeakerChanged(final List<DialogLine> lines, final int pos) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    addMessageAt(lines, pos);
                }
            });
        }

        @Override
        public void onPlayEnd(final List<DialogLine> answers) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A finished answer is passed as the pending list, so all of its lines are
                    // appended. fromHistory=false marks TTS idle and picks the next input mode.
                    appendMessages(false, answers, new ArrayList<DialogLine>());
                }
            });
        }

        @Override
        public void onPlayBegin(final List<DialogLine> answer) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceStateHelper.notifyPlayState(getContext());

                    HomeChatFragment.this.onAnswerReceived(answer);
                }
            });
        }

        @Override
        public void onAsrCancelled() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onAsrEmpty();
                }
            });
        }

        @Override
        public void onVolumeChanged(final int level) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVolumeLevel(level);
                }
            });
        }
    };

    // 各任务(ASR、NLU、TTS)是否空闲, false 表示正在进行中
    public Map<String, Boolean> taskStates = new HashMap<>();

    /**
     * Keys "InputMode" (true in voice mode, false in keyboard mode) and "TTS" (false while an
     * answer plays). startAsrIfIdle checks these values against true.
     */
    public Map<String, Boolean> modeStates = new HashMap<>();

    public KeyboardScrollHelper scrollHelper = null;

    public ChatAdapter chatAdapter = new ChatAdapter();

    /**
     * 语音播放
     */
    private void speakText(String content) {
        // The speak call is skipped when no VoiceService is available. getService is called once
        // for the check and again for the call.
        if (getService(VoiceService.class) != null) {
            getService(VoiceService.class).speak(content);
        }
    }

    private void playText(String content) {
        if (getService(VoiceService.class) != null) {
            getService(VoiceService.class).play(content);
        }
    }

    /**
     * The first list gets indices 0..splitIdx and the second gets the rest. With 5 lines and
     * splitIdx 2, the lists hold 3 and 2 lines; with splitIdx 4, the second list is empty. A
     * negative splitIdx puts everything in the second list. splitIdx must be below history.size(),
     * or subList throws.
     */
    public Pair<List<DialogLine>, List<DialogLine>> splitHistory(List<DialogLine> history, int splitIdx) {
        List<DialogLine> half1 = new ArrayList<>();
        List<DialogLine> half2 = new ArrayList<>();
        if (splitIdx < 0) {
            half2.addAll(history);
        } else {
            half1.addAll(history.subList(0, splitIdx + 1));
            half2.addAll(history.subList(splitIdx + 1, history.size()));
        }
        return new Pair<>(half1, half2);
    }

    /**
     * When muted, the button only forwards clicks to keyIcon, which switches to keyboard input.
     * Otherwise it shows the wake hint and a click tries to start listening.
     */
    public void updateVoiceButton() {
        if (AppConfig.getInstance().getBoolean("/App/IsMute", false)) {
            stateImage.setImageResource(R.mipmap.ic_input_mode);
            stateHintText.setVisibility(View.GONE);
            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyIcon.performClick();
                }
            });
        } else {
            stateImage.setImageResource(R.mipmap.ic_default_npc);
            stateHintText.setVisibility(View.VISIBLE);
            stateHintText.setText("请对我说\n“你好晓悟”\n唤醒我");
            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAsrIfIdle();
                }
            });
        }
    }

    /**
     * Only the line at index is added, so index must be within lines.
     */
    public void addMessageAt(List<DialogLine> lines, int index) {
        getChatAdapter().appendLine(lines.get(index));
    }

    /**
     * Setting InputMode to false makes startAsrIfIdle refuse, so listening does not restart on its
     * own while the user types.
     */
    public void showKeyboardMode() {
        modeStates.put("InputMode", false);
        keyboardModeLayout.setVisibility(View.VISIBLE);
        voiceModeLayout.setVisibility(View.GONE);
        KeyboardUtils.showSoftInput(inputView);
    }

    /**
     * Only the pending lines are added to the adapter. For a live answer, TTS is marked idle in
     * both maps and the next input mode is chosen. If the last line has no speech text, the voice
     * button is refreshed. Otherwise listening restarts if possible, falling back to a refresh.
     */
    public void appendMessages(boolean fromHistory, List<DialogLine> playedLines, List<DialogLine> pendingLines) {
        // The click listener is cleared first. Depending on the branch below, either
        // refreshInputMode sets a new one or the next listening callback replaces it.
        voiceModeLayout.setOnClickListener(null);
        for (DialogLine d : pendingLines) {
            getChatAdapter().appendLine(d);
        }
        if (!fromHistory) {
            taskStates.put("TTS", true);
            modeStates.put("TTS", true);
            // An empty adapter and a last line with an action both try to listen again. A last
            // line without an action only refreshes the button.
            if (getChatAdapter().getData().size() > 0) {
                if (TextUtils.isEmpty(getChatAdapter().getData().get(getChatAdapter().getItemCount() - 1).getAction())) {
                    refreshInputMode();
                } else {
                    if (!startAsrIfIdle()) {
                        refreshInputMode();
                    }
                }
            } else {
                if (!startAsrIfIdle()) {
                    refreshInputMode();
                }
            }
        }
    }

    /**
     * TTS is marked busy in both maps, which blocks startAsrIfIdle and refreshInputMode while the
     * answer plays. If audio is still playing, it is stopped, the open line is completed and ASR
     * is marked idle before the new answer takes over. A click on the voice area then skips
     * playback.
     */
    public void onAnswerReceived(List<DialogLine> lines) {
        taskStates.put("TTS", false);
        modeStates.put("TTS", false);
        if (AnalyticsTracker.getInstance().isPlaying()) {
            AnalyticsTracker.getInstance().stopPlaying();
            getChatAdapter().completeLine();
            taskStates.put("ASR", true);
        }
        stateImage.setImageResource(R.mipmap.ic_default_npc);
        stateHintText.setText("晓悟: ");
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().skipPlaying();
            }
        });
    }

    /**
     * The click is handled in two steps. The first click stops listening and shows a waiting hint.
     * A second click stops playback, completes the open line, marks ASR idle and refreshes the
     * button.
     */
    public void showListening() {
        taskStates.put("ASR", false);
        stateImage.setImageResource(R.mipmap.ic_voice);
        stateHintText.setText("倾听中...");
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().stopListening();
                stateHintText.setText("等待中...");
                voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance().stopPlaying();
                        getChatAdapter().completeLine();
                        taskStates.put("ASR", true);
                        refreshInputMode();
                    }
                });
            }
        });

        // Disabled while listening. The ASR failure, empty and result handlers enable it again,
        // and while disabled its checked-change handler writes nothing to the config.
        muteCheckedView.setEnabled(false);
    }

    public void onVolumeLevel(int level) {
    }

    /**
     * Unlike onAsrEmpty, the error message is also shown as a toast. Both mark ASR idle and
     * refresh the button before the open line is completed.
     */
    public void onAsrFailed(ApiError error) {
        taskStates.put("ASR", true);
        SoundPlayer.play(R.raw.sound_asr_end);
        ToastUtils.show(error.getMessage());
        refreshInputMode();
        getChatAdapter().completeLine();
        muteCheckedView.setEnabled(true);
    }

    public void onAsrEmpty() {
        taskStates.put("ASR", true);
        SoundPlayer.play(R.raw.sound_asr_end);
        refreshInputMode();
        getChatAdapter().completeLine();
        muteCheckedView.setEnabled(true);
    }

    /**
     * The final recognised text is appended as a new user line, while onTextInput only updates a
     * line in place with partial text. No refreshInputMode is called here.
     */
    public void onAsrResult(String text) {
        taskStates.put("ASR", true);
        SoundPlayer.play(R.raw.sound_asr_end);
        getChatAdapter().appendUserLine(new DialogLine(text, null, null, DialogLine.TYPE_USER, AccountManager.getInstance().getCurrentAccountId()));
        muteCheckedView.setEnabled(true);
    }

    public void onTextInput(String text) {
        getChatAdapter().updateUserLine(new DialogLine(text, null, null, DialogLine.TYPE_USER, AccountManager.getInstance().getCurrentAccountId()));
    }

    /**
     * NLU is marked busy, so refreshInputMode leaves the button alone. The click listener is
     * cleared so the voice area ignores taps while the request runs.
     */
    public void showNluLoading() {
        taskStates.put("NLU", false);
        stateImage.setImageResource(R.mipmap.ic_default_npc);
        stateHintText.setText("...");
        voiceModeLayout.setOnClickListener(null);
    }

    public void onNluFailed(ApiError error) {
        taskStates.put("NLU", true);
        ToastUtils.show(error.getMessage());
        refreshInputMode();
    }

    public void onNluDone() {
        taskStates.put("NLU", true);
        refreshInputMode();
    }

    /**
     * Only NLU is marked idle. The button is refreshed later by the playback callbacks or by
     * onNluDone when the tracker times out.
     */
    public void onNluResult(DialogResult result) {
        taskStates.put("NLU", true);
    }

    public void onListenStart() {

    }

    /**
     * Setting InputMode to true is one of the two conditions startAsrIfIdle needs. The soft
     * keyboard is hidden so it does not cover the voice layout.
     */
    public void showVoiceMode() {
        modeStates.put("InputMode", true);
        voiceModeLayout.setVisibility(View.VISIBLE);
        keyboardModeLayout.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(inputView);
    }

    /**
     * Adds the lines after the tracker's play index that have not been shown yet. A play index of
     * -1 adds all of them.
     */
    public void appendPending() {
        if (AnalyticsTracker.getInstance().hasUnfinishedDialogue()) {
            Pair<List<DialogLine>, List<DialogLine>> pair = splitHistory(AnalyticsTracker.getInstance().getDialogueLines(), AnalyticsTracker.getInstance().getPlayIndex());
            for (DialogLine d : pair.second) {
                getChatAdapter().appendLine(d);
            }
        }
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        final DividerItemDecoration decor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decor.setDrawable(ResUtils.getDrawable(R.drawable.spacing_extra_small));
        chatRecyclerView.addItemDecoration(decor);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        chatRecyclerView.setAdapter(getChatAdapter());
        // Item animations are turned off for this list.
        chatRecyclerView.setItemAnimator(null);
        refreshLoadView.setPureScrollModeOn(true);

        scrollHelper = new KeyboardScrollHelper();
        // A tap on a message and a tap on keyIcon run the same steps. Playback is stopped, the
        // open line is completed, ASR is marked idle, the button is refreshed, and then keyboard
        // mode is shown.
        getChatAdapter().setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder viewHolder, int position) {
                // 处于ASR未停止状态，强行停止
                AnalyticsTracker.getInstance().stopPlaying();
                getChatAdapter().completeLine();
                taskStates.put("ASR", true);
                refreshInputMode();
                showKeyboardMode();
            }
        });

        keyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处于ASR未停止状态，强行停止
                AnalyticsTracker.getInstance().stopPlaying();
                getChatAdapter().completeLine();
                taskStates.put("ASR", true);
                refreshInputMode();
                showKeyboardMode();
            }
        });
        toVoiceModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceMode();
            }
        });

        inputConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses trimmed text, but the text that is appended and sent keeps its
                // original spacing. The field is cleared before the text is sent.
                final String text = inputView.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                getChatAdapter().appendUserLine(new DialogLine(text, null, null, DialogLine.TYPE_USER, AccountManager.getInstance().getCurrentAccountId()));
                inputView.setText("");

                if (AppConfig.getInstance().getBoolean("/App/IsMute", false)) {
                    // When muted, the text goes through sendTextSilently. The interceptor passes
                    // the result to NluResultHandler and appends the reply lines through
                    // chatRecyclerView.post, which runs the adapter change on the UI thread.
                    AnalyticsTracker.getInstance()
                            .sendTextSilently(text, new AnalyticsTracker.ResultInterceptor() {
                                @Override
                                public AnalyticsTracker.InterceptResult intercept(AnalyticsTracker.ResultType nluResultRef, Map<AnalyticsTracker.ResultType, Object> keyValues) {
                                    final DialogResult result = (DialogResult) keyValues.get(nluResultRef);
                                    NluResultHandler.handle(nluResultRef, keyValues);
                                    chatRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (DialogLine d : result.getLines()) {
                                                getChatAdapter().appendLine(d);
                                            }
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

        // The observer is added after the page is created, so androidx delivers ON_CREATE to it at
        // once. The listener therefore stays registered until ON_DESTROY, even across pause and
        // resume.
        getLifecycle().addObserver(new LifecycleEventObserver() {

            private final ConfigListener configListener = new ConfigListener() {
                @Override
                public void onChanged(String key, String value) {
                    muteCheckedView.post(new Runnable() {
                        @Override
                        public void run() {

                            // Disabling the toggle around setChecked stops onCheckedChanged from
                            // writing the same value back to the config, which would otherwise
                            // notify this listener again.
                            muteCheckedView.setEnabled(false);
                            muteCheckedView.setChecked(Boolean.valueOf(value));
                            muteCheckedView.setEnabled(true);

                            refreshInputMode();
                        }
                    });


                }
            };

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_CREATE) {
                    AppConfig.getInstance().addListener("/App/IsMute", configListener);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    AppConfig.getInstance().removeListener("/App/IsMute", configListener);
                }
            }


        });

        muteCheckedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton v, boolean checked) {
                // Only user toggles reach the config, because every change made in code happens
                // while the view is disabled.
                if (v.isEnabled()) {
                    AppConfig.getInstance().putString("/App/IsMute", Boolean.valueOf(checked).toString());
                }
            }
        });
        muteCheckedView.setEnabled(false);
        muteCheckedView.setChecked(AppConfig.getInstance().getBoolean("/App/IsMute", false));
        muteCheckedView.setEnabled(true);

        InputFilter inputFilter = new InputFilter() {
            private boolean isCjk(char ch) {
                return Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Input made entirely of one of these punctuation marks or digits is accepted. The
                // pattern must match the whole source, so in practice this holds for single
                // characters.
                Pattern p = Pattern.compile("[。！，？1234567890]");
                Matcher m = p.matcher(source.toString());
                if (m.matches()) return source;
                // 只允许输入汉字
                for (int i = start; i < end; i++) {
                    if (!isCjk(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        inputView.setFilters(new InputFilter[]{inputFilter});

        // Voice mode is set before refreshInputMode, so the first button state is drawn with
        // InputMode already true.
        showVoiceMode();
        refreshInputMode();
        getRootView().setKeepScreenOn(true);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // 首页对话讲的是用户资料里的当前故事
        if (App.userInfo != null) {
            AnalyticsTracker.getInstance().setStoryName(App.userInfo.workName);
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // The root view's parent is passed for both of the first two views. With Mode.ROOT and a
        // top offset of -1 for every call, the helper moves the whole page when the keyboard
        // opens.
        scrollHelper.attach(getActivity()).setViews((View) getRootView().getParent(), (View) getRootView().getParent(), homeChatPos, inputLayout).setCallback(new KeyboardScrollHelper.Callback() {
            @Override
            public KeyboardScrollHelper.Mode getTargetMode(boolean targetViewHasGlobal) {
                return KeyboardScrollHelper.Mode.ROOT;
            }

            @Override
            public void onKeyboardToggled(boolean visible) {

            }

            @Override
            public int getTopOffset() {
                return -1;
            }
        }).apply();
        // Unshown lines are appended while the dialogue is still unfinished, before pause and
        // stopDialogue run below.
        appendPending();
        // This removes the audio-focus listener that onPagePause added, and registers the wake-up
        // and dialogue listeners for the visible page.
        AudioFocusManager.getInstance().removeListener(focusListener);
        VoiceWakeUpManager.getInstance().addListener(speechListener);
        VoiceStateHelper.detachListen();
        AnalyticsTracker.getInstance().addDialogueListener(asrListener);

        VoiceStateHelper.detachPlay();

        AnalyticsTracker.getInstance().pause();
        AnalyticsTracker.getInstance().stopDialogue();
        // Every task and TTS mode is reset to idle after the dialogue is stopped, so that
        // refreshInputMode redraws the button for a clean start.
        taskStates.put("ASR", true);
        taskStates.put("TTS", true);
        taskStates.put("NLU", true);
        modeStates.put("TTS", true);
        refreshInputMode();
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        // These undo the registrations made in onPageResume, and the audio-focus listener is added
        // while the page is hidden.
        AudioFocusManager.getInstance().addListener(focusListener);
        scrollHelper.release();
        VoiceWakeUpManager.getInstance().removeListener(speechListener);
        VoiceStateHelper.detachPlay();
        AnalyticsTracker.getInstance().removeDialogueListener(asrListener);
    }

    /**
     * Returns true as soon as the start sound is queued, and listening begins in the callback
     * after the sound plays. It returns false if VoiceStateHelper is not ready, any mode value is
     * false, or mute is checked. appendMessages then falls back to refreshInputMode.
     */
    public boolean startAsrIfIdle() {
        if (VoiceStateHelper.isReady()) {
            if (MapUtils.allValuesEqual(modeStates, true)) {
                if (!muteCheckedView.isChecked()) {
                    SoundPlayer.playThen(R.raw.sound_asr_begin, new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean val) {
                            AnalyticsTracker.getInstance().startListening();
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The button changes only once ASR, NLU and TTS are all idle, so a busy stage keeps its own
     * hint and click action.
     */
    public void refreshInputMode() {
        if (MapUtils.allValuesEqual(taskStates, true)) {
            updateVoiceButton();
        }
    }

    public ChatAdapter getChatAdapter() {
        return chatAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_home_chat;
    }

    /**
     * The private constructor means only the enclosing screen creates it, as the chatAdapter
     * field. Only the line content is bound to each item.
     */
    public class ChatAdapter extends BaseChatAdapter {
        private ChatAdapter() {
        }

        @Override
        public Object getHeaderLayoutId() {
            return R.layout.item_home_chat_he;
        }

        @Override
        public Object getItemLayoutId() {
            return R.layout.item_home_chat_i;
        }

        @Override
        public void bindItem(ViewHolder holder, DialogLine item, int position) {
            holder.getTextView(R.id.contentView).setText(item.getContent());
        }
    }
}
