package com.zalmetix.dna.console.fragment;

import com.zalmetix.library.common.fragment.ContentFragment;

/**
 * This is a general superclass of all fragments showing data that can be refreshed.
 */
public abstract class RefreshablePage extends ContentFragment
{

    /**
     * Gets currently displayed machine ID from parent container.
     *
     * @return machine ID
     */
    protected String getMachineId()
    {
        return ((ContainerFragment) getParentFragment()).getMachineId();
    }

}
