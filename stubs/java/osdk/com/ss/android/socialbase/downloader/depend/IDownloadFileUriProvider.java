// Stand-in for the socialbase downloader's file Uri hook (small replacement): the Uri under which a
// finished file is handed to the installer.
package osdk.com.ss.android.socialbase.downloader.depend;

import android.net.Uri;

public interface IDownloadFileUriProvider {

    Uri getUriForFile(String authority, String filePath);
}
