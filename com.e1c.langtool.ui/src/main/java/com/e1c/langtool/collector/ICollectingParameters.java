package com.e1c.langtool.collector;

import com.e1c.langtool.platform.TranslateLanguage;

import java.util.Collection;

/**
 * What a collecting run collects and how it reports errors.
 */
public interface ICollectingParameters
{
    /**
     * Whether the strings collected before from an unchanged file may be reused.
     */
    boolean useCache();

    /**
     * Whether errors are added to {@link #getErrors()} instead of thrown as a
     * {@link CollectingException}.
     */
    boolean isContinueAfterFirstError();

    boolean isCollectSubResources();

    boolean isCollectModelStrings();

    boolean isCollectInterfaceStrings();

    boolean isCollectEmptyValue();

    boolean isCollectChildObjects();

    Collection<TranslateLanguage> getLanguages();

    Collection<Exception> getErrors();

    CollectModelType getCollectModelType();

    /**
     * Which computed and unknown values are collected.
     */
    enum CollectModelType
    {
        NONE, ANY, COMPUTED_ONLY, UNKNOWN_METHODS_ONLY, TAGS_ONLY;

        /**
         * The type of the given name, or null for null or an unknown name.
         */
        public static CollectModelType forName(String name)
        {
            for (CollectModelType type : values())
            {
                if (type.name().equals(name))
                {
                    return type;
                }
            }
            return null;
        }

        public boolean accepts(FeatureValue value)
        {
            if (!value.isComputedValue() && !value.isUnknown())
            {
                return true;
            }
            switch (this)
            {
            case ANY:
                return true;
            case COMPUTED_ONLY:
                return value.isComputedValue();
            case UNKNOWN_METHODS_ONLY:
                return value.isUnknown();
            default:
                return false;
            }
        }
    }
}
