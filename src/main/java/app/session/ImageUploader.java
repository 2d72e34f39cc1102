/*
 * Uploads one local image file as a multipart POST on a background AsyncTask that the constructor
 * starts, then acts on the first status line the server returns. uploadType 1–4 selects the
 * funcName sent to the server and the Activity subclass that the activity is cast to for
 * callbacks. Caught failures set success to false and dismiss the progress dialog. onPostExecute
 * reads success and serverResponse to continue the save flow, log out, or show an error.
 * Connection, stream, buffer and response state are instance fields shared between the constructor
 * and the task.
 */
package app.session;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateMealActivity;
import com.syrarex.lifestyle.activity.CreateRecipeActivity;
import com.syrarex.lifestyle.activity.EditProfileActivity;
import com.syrarex.lifestyle.activity.ProgressGalleryItemActivity;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.database.AuthHelper;
import logging.Logger;

public class ImageUploader {
    private String funcName;
    private String newName;
    private String filePath;
    private Boolean cancelled = false;

    private AlertDialog progressDialog;

    private Activity activity;

    /**
     * Starts true. A caught exception in the task sets it false, and onPostExecute sets it back to
     * true after handling.
     */
    private Boolean success = true;
    /**
     * 1 profile, 2 progress gallery, 3 meal, 4 recipe. Any other value leaves funcName null.
     */
    private int uploadType;

    /**
     * Starts the upload at once, so it must run on the main thread, as AsyncTask.execute requires.
     * Each instance performs exactly one upload.
     */
    public ImageUploader(Activity activity, String newName, String filePath,
                         AlertDialog progressDialog, int uploadType) {
        this.activity = activity;
        this.newName = newName;
        this.filePath = filePath;
        this.progressDialog = progressDialog;
        this.uploadType = uploadType;

        if (this.uploadType == 1) {
            this.funcName = "upload_profile_image";
        } else if (this.uploadType == 2) {
            this.funcName = "upload_progress_image";
        } else if (this.uploadType == 3) {
            this.funcName = "upload_meal_image";
        } else if (this.uploadType == 4) {
            this.funcName = "upload_recipe_image";
        }
        Logger.tag("mFileNameAddress").debug(filePath);
        // Cleared so that onPostExecute takes the empty-response branch if no status line is read.
        this.serverResponse = "";
        new UploadTask().execute();
    }

    /**
     * Posts the matching activity's no-connection dialog to the UI thread, because the task calls
     * this from its background thread. funcName and uploadType always agree, since the constructor
     * derives one from the other and neither changes afterwards.
     */
    public void refreshUploadTarget() {
        if (funcName.equals("upload_profile_image")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadType == 1) {
                        ((EditProfileActivity) activity).showNoInternetDialog();
                    }
                }
            });
        } else if (funcName.equals("upload_progress_image")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadType == 2) {
                        ((ProgressGalleryItemActivity) activity).showInternetErrorDialog();
                    }
                }
            });
        } else if (funcName.equals("upload_meal_image")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadType == 3) {
                        ((CreateMealActivity) activity).showNoInternetDialog();
                    }
                }
            });
        } else if (funcName.equals("upload_recipe_image")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadType == 4) {
                        ((CreateRecipeActivity) activity).showNoInternetDialog();
                    }
                }
            });
        }

    }


    /**
     * Kept as fields so both try blocks of doInBackground can reach them. Each instance runs a
     * single task, so two uploads never share them.
     */
    private HttpURLConnection connection = null;
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;
    /**
     * Each part opens with "--" + boundary + CRLF. The boundary must equal the one declared in the
     * Content-Type header.
     */
    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    private String boundary = "*****";
    private int bytesRead, bytesAvailable, bufferSize;
    private byte[] buffer;
    /**
     * Caps each read chunk at 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    private int maxBufferSize = 1 * 1024 * 1024;
    /**
     * Becomes "0", "1" or "-1" once one of those lines is read; otherwise it stays empty.
     */
    private String serverResponse = "";

    /**
     * doInBackground runs off the main thread and records its outcome in fields. onPostExecute
     * runs on the main thread and acts on success and serverResponse.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The file is opened before any connection exists. A missing file therefore raises
                // IOException while connection is still null, and the response step is skipped.
                FileInputStream fileInputStream = new FileInputStream(new File(filePath));
                URL url = new URL(AppConstants.uploadUrl);


                // Wraps the connection for performance monitoring before it is configured.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");

                // Limits only the connect phase to 10 seconds; reads keep the default timeout.
                connection.setConnectTimeout(10000);

                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
 
                // getOutputStream opens the connection and starts sending the request.
                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + filePath + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);

                // Suppose a 2,621,440-byte file where available() reports the bytes that remain.
                // The chunks are 1,048,576, then 1,048,576, then 524,288. Next, available() gives
                // 0, bufferSize becomes 0 and read returns 0, which ends the loop. An empty file
                // sends an empty part.
                bytesAvailable = fileInputStream.available();

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
 
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);

                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // Ends the file bytes with CRLF, then writes the "--boundary--" marker.
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
 
                // The token, funcName and newName each go in a separate part. Each value sits in
                // the filename attribute, and the part body is empty.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"authtoken\";filename=\""
                        + PreferenceStore.peekInstance().getTokenId() + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"funcName\";filename=\""
                        + funcName + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"newName\";filename=\""
                        + newName + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                Log.e("Debug00", "File is written");
                fileInputStream.close();
                outputStream.flush();
                // Closing the stream completes the request body. The second try block then reads
                // the reply.
                outputStream.close();
            }
            catch (MalformedURLException malformedURLException){
                success = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    refreshUploadTarget();
                }
            }
            catch (IOException e) {
                success = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            // no connection was opened, so there is no response to read
            if (connection == null) {
                return null;
            }

            try {
                // If writing failed after the connection object was created, execution still
                // reaches here. An HTTP error status makes getInputStream throw, which lands in
                // the catch below.
                inputStream = new DataInputStream(connection.getInputStream());
                String str = "";

                serverResponse = "";
                // Scans until the first line that is exactly "0", "1" or "-1" and ignores all
                // other lines. A body of "ok\n1\n" yields "1". If no line matches, serverResponse
                // stays empty.
                while ((str = inputStream.readLine()) != null) {
                    if (str.equals("0") | str.equals("1") | str.equals("-1")) {
                        serverResponse = str;
                        break;
                    }
                }
                inputStream.close();
            } catch (IOException ioex) {
                success = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    refreshUploadTarget();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any exception thrown while handling, such as a failed cast of activity, is printed and
         * otherwise ignored.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                Logger.tag("Upload Task").info("post");
                if (success) {

                    Logger.tag("state00").debug(serverResponse);
                    Logger.tag("funcName").debug(funcName);

                    // "1" hands control to the activity's own save step. The progress dialog is
                    // not dismissed on this branch.
                    if (serverResponse.equals("1")) {
                        if (funcName.equals("upload_profile_image")) {
                            if (uploadType == 1) {
                                ((EditProfileActivity) activity).sendSaveRequest();
                            }
                        } else if (funcName.equals("upload_progress_image")) {
                            if (uploadType == 2) {
                                ((ProgressGalleryItemActivity) activity).sendProgressData();
                            }
                        } else if (funcName.equals("upload_meal_image")) {
                            if (uploadType == 3) {
                                ((CreateMealActivity) activity).saveMeal();
                            }
                        } else if (funcName.equals("upload_recipe_image")) {
                            if (uploadType == 4) {
                                ((CreateRecipeActivity) activity).saveRecipeAndFinish();
                            }
                        }
                    } else if (serverResponse.equals("-1")) {
                        AuthHelper.logout(activity);
                    } else if (serverResponse.equals("0")) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (uploadType == 1) {
                            ((EditProfileActivity) activity).showNoInternetDialog();
                        } else if (uploadType == 2) {
                            ((ProgressGalleryItemActivity) activity).showInternetErrorDialog();
                        } else if (uploadType == 3) {
                            ((CreateMealActivity) activity).showNoInternetDialog();
                        } else if (uploadType == 4) {
                            ((CreateRecipeActivity) activity).showNoInternetDialog();
                        }
                    } else if (serverResponse.equals("") | serverResponse.equals("null")) { //! server no response.
                        Toast.makeText(activity, activity.getString(R.string.server_no_response1),
                                Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    // Restores the initial value after handling.
                    success = true;
                } else {
                    Toast.makeText(activity, activity.getString(R.string.server_no_response1),
                            Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    success = true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (cancelled) {
                cancelled = false;
            }
            super.onCancelled();
        }

    }
}
