package com.dravelor.recorder.permission;

/**
 * The body is empty, so this class adds no state or behaviour of its own.
 */
public class PermissionRequest implements com.yanzhenjie.permission.SD.gI {
}
