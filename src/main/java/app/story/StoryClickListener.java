/*
 * The host of a StoryPagesFragment, which receives the Page that was tapped.
 */
package app.story;

import app.api.Page;

/**
 * 故事列表的宿主：点中一个故事时打开与它的对话。
 */
public interface StoryClickListener {
    void onStoryChat(Page page);
}
