/*
 * An abstract, empty subclass of XActivity that adds no members.
 */
package com.dravelor.recorder.ui.image;

import com.dravelor.recorder.XActivity;

public abstract class MediaEditBaseActivity extends XActivity {
}
