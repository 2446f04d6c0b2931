/*
 * Holds the arguments for an UPLOAD_DOCUMENT request; JSONFactory writes the document type as a
 * quoted string and escapes the file type and Base64 image text.
 */
package com.talvaria.android.vanguard.json;

public class ArgsDocument {
	private int documentType;
	private String fileType;
	private String imageBase64String;
	
	public ArgsDocument(int docType, String fileType, String imageBase64String) {
		this.documentType = docType;
		this.fileType = fileType;
		this.imageBase64String = imageBase64String;
	}
	
	public int getDocumentType() { return documentType; }
	public String getFileType() { return fileType; }
	public String getImageBase64String() { return imageBase64String; }
}
