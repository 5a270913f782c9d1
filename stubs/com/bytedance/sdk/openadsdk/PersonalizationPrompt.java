/*
 * Stand-in for Pangle's "why this ad" entry of the dislike choices.
 */
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {

    private final String name;

    public PersonalizationPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
