// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigTemplateFrame of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/** Paddings and auto-grow/shrink rules of template pages, per orientation and device size. */
public class PSConfigTemplateFrame {
    /** Whether a rule applies. */
    public enum Option { Enabled, Disabled }

    public float sectionTopPaddingPortraitPhone, sectionBottomPaddingPortraitPhone;
    public float sectionTopPaddingPortraitTablet, sectionBottomPaddingPortraitTablet;
    public float sectionTopPaddingLandscapeTablet, sectionBottomPaddingLandscapeTablet;
    public Option sectionAutoGrowPortraitPhone, sectionAutoGrowPortraitTablet;
    public Option sectionAutoGrowLandscapePhone, sectionAutoGrowLandscapeTablet;
    public float sectionAutoGrowMaximumPortraitPhone, sectionAutoGrowMaximumPortraitTablet;
    public float sectionAutoGrowMaximumLandscapePhone, sectionAutoGrowMaximumLandscapeTablet;
    public Option sectionAutoShrinkLandscapePhone, sectionAutoShrinkPortraitPhone, sectionAutoShrinkPortraitTablet;
    public float articleTopSpacing, articleBottomSpacing;

    public void setSectionTopPaddingPortraitPhone(float v) { sectionTopPaddingPortraitPhone = v; }
    public void setSectionBottomPaddingPortraitPhone(float v) { sectionBottomPaddingPortraitPhone = v; }
    public void setSectionTopPaddingPortraitTablet(float v) { sectionTopPaddingPortraitTablet = v; }
    public void setSectionBottomPaddingPortraitTablet(float v) { sectionBottomPaddingPortraitTablet = v; }
    public void setSectionTopPaddingLandscapeTablet(float v) { sectionTopPaddingLandscapeTablet = v; }
    public void setSectionBottomPaddingLandscapeTablet(float v) { sectionBottomPaddingLandscapeTablet = v; }
    public void setSectionAutoGrowPortraitPhone(Option v) { sectionAutoGrowPortraitPhone = v; }
    public void setSectionAutoGrowPortraitTablet(Option v) { sectionAutoGrowPortraitTablet = v; }
    public void setSectionAutoGrowLandscapePhone(Option v) { sectionAutoGrowLandscapePhone = v; }
    public void setSectionAutoGrowLandscapeTablet(Option v) { sectionAutoGrowLandscapeTablet = v; }
    public void setSectionAutoGrowMaximumPortraitPhone(float v) { sectionAutoGrowMaximumPortraitPhone = v; }
    public void setSectionAutoGrowMaximumPortraitTablet(float v) { sectionAutoGrowMaximumPortraitTablet = v; }
    public void setSectionAutoGrowMaximumLandscapePhone(float v) { sectionAutoGrowMaximumLandscapePhone = v; }
    public void setSectionAutoGrowMaximumLandscapeTablet(float v) { sectionAutoGrowMaximumLandscapeTablet = v; }
    public void setSectionAutoShrinkLandscapePhone(Option v) { sectionAutoShrinkLandscapePhone = v; }
    public void setSectionAutoShrinkPortraitPhone(Option v) { sectionAutoShrinkPortraitPhone = v; }
    public void setSectionAutoShrinkPortraitTablet(Option v) { sectionAutoShrinkPortraitTablet = v; }
    public void setArticleTopSpacing(float v) { articleTopSpacing = v; }
    public void setArticleBottomSpacing(float v) { articleBottomSpacing = v; }
}
