/*
 * Plain holder for one sample row: caption text, a drawable id where -1 means none, and an image
 * path.
 */
package com.cyvelio.smartscopeprofessional.view.camera.viewer;

public class SamplePictureData {
	public String SampleText;
	public String category;
	public int defaultSampleImage;
	public String userSampleImagePath;
}
