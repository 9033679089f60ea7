/*
 * Holds one download batch for DownloadFileService: base URL, release date, folder path, file
 * names and a Bundle of lot info, read through getters only.
 */
package com.cyvalor.mdn.downloadModule;

import android.os.Bundle;

import java.util.List;

public class DownloadObject {

    String url;
    String FilePath;
    String releaseDate;
    List<String> fileDownload;
    Bundle downloadLotsInfo;

    public DownloadObject(String downloadURL, String date,
                          String filePath, List<String> FileList, Bundle downloadItemInfo){
        url = downloadURL;
        FilePath = filePath;
        // A slash is appended once here, so "R" becomes "R/", and a null date becomes "null/".
        this.releaseDate = date + "/";
        // The list and Bundle references are stored as given.
        fileDownload = FileList;
        downloadLotsInfo = downloadItemInfo;
    }

    public String getDownloadUrl(){
        return url;
    }

    public String getReleaseDate(){
        return releaseDate;
    }

    public String getFilePath(){
        return FilePath;
    }

    public List<String> getFileDownloadList(){
        return fileDownload;
    }

    public Bundle getDownloadLotsInfo(){return downloadLotsInfo;}

}
