package com.dravelor.recorder.ui.image;

/**
 * The collage (magazine) layout an editor cell is placed by. Editors only hand it on; it carries
 * no members of its own yet.
 */
public class Collage {
}
