package com.garvevo.mobilesdk.compatibility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.garvevo.mobilesdk.crypto.CryptoException;
import com.garvevo.mobilesdk.crypto.CryptoService;
import com.garvevo.mobilesdk.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Keeps one device id per process and mirrors it, encrypted, to external storage and to the app
 * data directory, so either copy can restore the other.
 */
public class DeviceIDManager {

    private static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";
    private static final LogUtil LOGGER = LogUtil.getInstance(DeviceIDManager.class);
    private static final String DEVICE_INFORMATION_FOLDER = "/deviceInformation/";
    private static final String DEVICE_INFORMATION_FILE = "device.id";

    /**
     * Shared by all instances. Once it is set, getDeviceId returns it without touching storage.
     */
    private static String deviceId;

    private Context context;

    /**
     * Creates a new {@link DeviceIDManager}.
     * 
     * @param context
     *            - the application's context
     */
    public DeviceIDManager(Context context) {
        this.context = context;
        // Sets the key on the shared CryptoService singleton, so every construction replaces any
        // key set elsewhere.
        CryptoService.getInstance().setKey(CRYPTO_KEY);
    }

    /**
     * Return the device id.
     * 
     * @return device id
     */
    public String getDeviceId() {
        // first check if the deviceId is initialized
        if (deviceId == null) {
            // first check to see if a deviceId exists on the SD card
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The external copy is read first and wins; it is then copied inward so both
                // locations hold the same id.
                deviceId = readDeviceId(getExternalStorageFile());

                // copy deviceId to internal storage
                if (deviceId != null) {
                    try {
                        writeDeviceId(getInternalStorageFile(), deviceId, getInternalDirectoryPath());
                    } catch (Exception e) {
                        LOGGER.e("Cannot persist the device id to the internal storage.", e);
                    }
                }
            }
        }

        // then check to see if a deviceId exists in the application's home
        // folder
        if (deviceId == null) {
            try {
                // Reached only when external storage was unmounted or held no readable id. A found
                // id is copied back outward.
                deviceId = readDeviceId(getInternalStorageFile());

                // copy deviceId to SD card
                if (deviceId != null) {
                    try {
                        writeDeviceId(getExternalStorageFile(), deviceId, getExternalDirectoryPath());
                    } catch (Exception e) {
                        LOGGER.e("Cannot persist the device id to the internal storage.", e);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LOGGER.e("Cannot find the application folder.", e);
            }
        }

        // finally generate the new deviceId and store it
        if (deviceId == null) {
            // Reached only when neither copy gave an id. If persisting fails, the error is logged
            // and the new id is still returned for this process.
            UUID uuid = UUID.randomUUID();

            deviceId = uuid.toString();

            try {
                // writeDeviceId to SD card
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Both writes share one try block, so an exception from the external write
                    // means the internal write is not attempted.
                    writeDeviceId(getExternalStorageFile(), deviceId, getExternalDirectoryPath());
                }

                // writeDeviceId to internal storage
                writeDeviceId(getInternalStorageFile(), deviceId, getInternalDirectoryPath());
            } catch (Exception e) {
                LOGGER.e("Cannot persist the device id.", e);
            }
        }

        return deviceId;
    }

    /**
     * Returns the File used to store the deviceId in the internal storage, if available.
     * 
     * @return internal storage file
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public File getInternalStorageFile() throws PackageManager.NameNotFoundException {
        String path = getInternalDirectoryPath();

        return new File(path + DEVICE_INFORMATION_FILE);
    }

    public String getInternalDirectoryPath() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

        // The folder constant ends in a slash, so the file name can be appended directly.
        return packageInfo.applicationInfo.dataDir + DEVICE_INFORMATION_FOLDER;
    }

    public String getExternalDirectoryPath() {
        // The File is concatenated through its string form, giving the external root plus the
        // folder.
        return Environment.getExternalStorageDirectory() + DEVICE_INFORMATION_FOLDER;
    }

    /**
     * Returns the File used to store the deviceId in the external storage, if available.
     * 
     * @return external storage file
     */
    public File getExternalStorageFile() {
        String path = getExternalDirectoryPath();

        return new File(path + DEVICE_INFORMATION_FILE);
    }

    /**
     * Reads a deviceId from a file (if any was stored).
     * 
     * @param file
     *            file to read from
     * @return device id
     */
    public String readDeviceId(File file) {
        if (file.exists()) {
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));

                // The buffer is sized to the whole file, which holds only the encrypted id.
                byte[] buffer = new byte[(int) file.length()];

                bis.read(buffer);
                bis.close();

                // Decoded with the platform default charset. Empty text counts as no id, letting
                // getDeviceId fall through to the next source.
                String decryptedString = new String(CryptoService.getInstance().decrypt(buffer));

                if (decryptedString != null && !decryptedString.equals("")) {
                    return decryptedString.trim();
                }
            } catch (FileNotFoundException e) {
                // On any read, missing-file or decryption failure the error is logged and null is
                // returned.
                LOGGER.e("The device id could not be found.", e);
            } catch (IOException e) {
                LOGGER.e("The device id could not be read.", e);
            } catch (CryptoException e) {
                LOGGER.e("Cannot decrypt the data.", e);
            }
        }

        return null;
    }

    /**
     * Persists the deviceId in a file.
     * 
     * @param file
     *            file to write deviceId to
     * @param deviceId
     *            deviceId to be writen
     * @param path
     *            - to the created file
     * @throws IOException
     *             - if the file cant be writen
     */
    public void writeDeviceId(File file, String deviceId, String path) throws IOException, CryptoException {
        if (file.exists()) {
            // An existing file is removed before writing. The mkdirs result is ignored, so a
            // missing directory shows up as an exception from FileOutputStream.
            file.delete();
        }

        File directory = new File(path);
        directory.mkdirs();

        FileOutputStream fos = new FileOutputStream(file);

        fos.write(CryptoService.getInstance().encrypt(deviceId));

        fos.close();
    }
}
