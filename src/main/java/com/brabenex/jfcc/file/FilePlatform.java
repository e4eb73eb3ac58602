/*
 * Creates nested files and directories and reports the app's internal storage directory, through
 * one lazily created shared instance. createPath walks a path one segment at a time, so a single
 * call can build a whole chain.
 */
package com.brabenex.jfcc.file;

import com.brabenex.jfcc.Tuna;

import java.io.File;
import java.io.IOException;

public class FilePlatform {
    private static FilePlatform itsMe = null;
    public static FilePlatform getInstance() {
        if( itsMe == null )
            itsMe = new FilePlatform();

        return itsMe;
    }

    // 내부 저장소 패스를 가져옴
    public String getPath() {
        // Uses the application context held in Tuna's static field.
        return Tuna.APP_CONTEXT.getFilesDir().getAbsolutePath();
    }

    // path의 디렉토리 or 파일을 생성
    public boolean createPath( String path ) {
        boolean isEndSlash = false;
        // An empty path throws here, because charAt receives -1.
        if( Character.toString(path.charAt( path.length()-1 )).equals("/") )
            isEndSlash = true;

        // Segments followed by "/" become directories and the rest become a file; e.g.
        // "/data/app/log.txt" splits into "", "data", "app", "log.txt", giving mkdir on "/data/"
        // and "/data/app/", then createNewFile on "/data/app/log.txt".
        String[] dirArray = path.split("/");
        String create_path = "";
        for(int i=0; i<dirArray.length; i++) {
            create_path += dirArray[i];
            if(i < dirArray.length-1)
                create_path += "/";
            if(i == dirArray.length-1 && isEndSlash == true)
                create_path += "/";

            if( dirArray[i].equals("") == false  ) {
                File file = new File(create_path);
                // create_path is a prefix of path, so path's character at create_path's last index
                // tells whether this segment ends in a slash.
                if (Character.toString(path.charAt(create_path.length() - 1)).equals("/") == true) {
                    if (file.isDirectory() == false) {
                        if (file.mkdir() == false)
                            return false;
                    }
                } else {
                    if (file.isFile() == false) {
                        try {
                            if (file.createNewFile() == false)
                                return false;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }


}
