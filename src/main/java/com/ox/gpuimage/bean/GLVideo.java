/*
 * A GLObject subtype for video that adds no members of its own.
 */
package com.ox.gpuimage.bean;

public class GLVideo extends GLObject {
}
