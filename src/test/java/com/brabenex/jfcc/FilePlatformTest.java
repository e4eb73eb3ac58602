/*
 * Checks that the file platform roots its paths at the app's files folder and that createPath
 * makes missing folders. A trailing slash yields only directories, while a final name yields its
 * parent folders plus a file of that name.
 */
package com.brabenex.jfcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabenex.jfcc.file.FilePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilePlatformTest {

    @Test
    public void pathIsTheFilesFolderAndPathsAreCreated() throws Exception {
        Tuna tuna = GameRun.launch().get();
        String root = FilePlatform.getInstance().getPath();
        assertEquals(tuna.getFilesDir().getAbsolutePath(), root);

        assertTrue(FilePlatform.getInstance().createPath(root + "/save/slot/"));
        assertTrue(new File(root, "save/slot").isDirectory());

        assertTrue(FilePlatform.getInstance().createPath(root + "/cache/img/cat.png"));
        assertTrue(new File(root, "cache/img").isDirectory());
        assertTrue(new File(root, "cache/img/cat.png").isFile());
    }
}
