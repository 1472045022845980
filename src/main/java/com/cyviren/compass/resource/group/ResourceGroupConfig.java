/*
 * Snapshots two device checks and three remote kv switches into static constants once, when the
 * class initialises, and exposes them through instance getters plus one static getter. Later
 * changes in ConfigStore are not seen by these fields within the same process.
 */
package com.cyviren.compass.resource.group;

import com.cyviren.compass.config.ConfigStore;
import com.cyviren.compass.util.DeviceUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 资源群配置查询入口。
 *
 * 读取本地判定与远端 kv 开关（resource_group_topic_switch、resource_group_question_feed_switch、
 * resource_group_guide_switch），类加载时取值一次。
 */
public final class ResourceGroupConfig {

    public static final boolean mainEnabled = DeviceUtil.isResourceGroupEnabled();
    public static final boolean secondaryEnabled = DeviceUtil.isResourceGroupSecondaryEnabled();
    /**
     * These reads run in declaration order during class initialisation, before instance is
     * created.
     */
    public static final boolean topicSwitch = ConfigStore.INSTANCE.getBoolean("resource_group_topic_switch");
    public static final boolean questionFeedSwitch = ConfigStore.INSTANCE.getBoolean("resource_group_question_feed_switch");
    public static final boolean guideSwitch = ConfigStore.INSTANCE.getBoolean("resource_group_guide_switch");

    @NotNull
    public static final ResourceGroupConfig instance = new ResourceGroupConfig();

    private ResourceGroupConfig() {
    }

    public final boolean getMainEnabled() {
        return mainEnabled;
    }

    public final boolean getGuideSwitch() {
        return guideSwitch;
    }

    /**
     * Static twin of getGuideSwitch for callers without the instance; both return the same
     * constant.
     */
    public static boolean isGuideSwitch() {
        return guideSwitch;
    }

    public final boolean getQuestionFeedSwitch() {
        return questionFeedSwitch;
    }

    public final boolean getSecondaryEnabled() {
        return secondaryEnabled;
    }

    public final boolean getTopicSwitch() {
        return topicSwitch;
    }
}
