/*
 * Carries the request code and the parallel arrays of permission names and grant results, holding
 * the very arrays it was given.
 */
package com.galreria.framework;

/**
 * Payload of PERMISSION_RESULT: what Activity.onRequestPermissionsResult received.
 */
public class PermissionResult {
	public int requestCode;
	public String[] permissions;
	public int[] grantResults;

	public PermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		this.requestCode = requestCode;
		this.permissions = permissions;
		this.grantResults = grantResults;
	}
}
