/*
 * Holder for one user picture: its file path and optional year, month and day caption strings.
 */
package com.cyvelio.smartscopeprofessional.view.camera.viewer;

public class UserPictureData {
	public String imagePath;
	public String year;
	public String month;
	public String day;
}
