package link.enjoy.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import link.enjoy.utils.PermissionUtil;
import link.enjoy.utils.SharedPreferencesUtils;

public class DeviceUtil {

    //硬件板
    protected static final String board;

    //装载器
    protected static final String bootloader;

    //品牌
    protected static final String brand;

    //机型
    protected static final String model;

    //制造厂商
    protected static final String manufacturer;

    //设备名是工业名，除非用户定制，通常与型号一致
    protected static final String device;

    //系统版本
    protected static final String osVersion;

    //SDK 版本
    protected static final int sdkVersion;

    static {
        board = Build.BOARD;
        bootloader = Build.BOOTLOADER;
        brand = Build.BRAND;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        device = Build.DEVICE;
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * 获取手机设备名称
     *
     * @param context
     * @return 热点名称或蓝牙名称
     */
    @Nullable
    protected static String getDeviceName(Context context) {

        // 如果有WiFi权限 WiFi 作为设备名称
        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            try {
                Method method = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
                WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
                return config != null ? config.SSID : null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        } else if (PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH)) {
            // 没有WiFi权限的话使用 蓝牙作为设备名称
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null ? adapter.getName() : null;
        }

        return null;
    }

    /***
     * 获取谷歌广告ID
     *
     * @param context
     * @param doSave  是否需要持久化Id
     *
     * @return google advertise id
     */
    @Nullable
    private static String getAdvertisingId(Context context, boolean doSave) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();

            if (!doSave) {
                return id;
            }

            UUID uuid = UUID.nameUUIDFromBytes(id.getBytes());

            saveUniqueId(context, uuid.toString());
            return uuid.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 持久化设备唯一标识
     *
     * @param context
     * @param uniqueId （设备ID）
     */
    private static void saveUniqueId(Context context, String uniqueId) {
        if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File idFile = getIdFile(context);
            BufferedWriter bw = null;
            try {
                if (!idFile.exists()) {
                    idFile.createNewFile();
                }
                bw = new BufferedWriter(new FileWriter(idFile));
                bw.write(uniqueId, 0, uniqueId.length());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SharedPreferencesUtils.setParam(context, "uniqueId", uniqueId);
        }
    }

    /**
     * 获取语言国家标识
     *
     * @param context
     * @return lang-country_tag, 例如：zh-CN
     */
    protected static String getLocaleTag(Context context) {
        Locale locale = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // 获取默认的Locale对象
            locale = LocaleList.getDefault().get(0);
        } else {
            // 获取默认的Locale对象
            locale = Locale.getDefault();
        }
        // 获取语种
        String lang = locale.getLanguage();
        // 获取国家
        String country = locale.getCountry();
        return lang + "-" + country;
    }

    @NonNull
    private static File getIdFile(Context context) {
        String idPath;
        String externalState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(externalState) && Environment.isExternalStorageRemovable()) {
            idPath = context.getCacheDir().getPath() + File.separator + ".device";
        } else {
            idPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Download" + File.separator + ".mobile.sdkvendor.example" + File.separator + ".device";
        }
        File dirFile = new File(idPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(idPath + File.separator + ".id");
    }

    /**
     * 获取设备的AD ID
     *
     * @return google advertise id
     */
    public static String getGoogleAdsId() {
        return getAdvertisingId(EnjoyAds.context, false);
    }
}
