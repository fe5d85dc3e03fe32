/*
 * Turns error codes returned by the server into localized user messages and answers yes-or-no
 * questions about a failed response from its HTTP status and error code. parseServerErrorCode
 * reads string resources through a Context and falls back to a generic message. The check methods
 * need no Context and decide whether to show a toast, whether the user lacks permission, whether a
 * device is gone and whether a plant can be auto-associated. All members are static and share no
 * state, so calls can come in any order. Every comparison is an exact, case-sensitive string match
 * against the server's code.
 */
package com.torvonix.help;

import android.content.Context;
import android.text.TextUtils;

import com.deyesolar.R;
import com.torvonix.MainApplication;

/**
 * @desc 服务器异常码的解析帮助类
 */
public class ServerErrorHelper {
    /**
     * Looks up the message for one code: it starts from a generic default and replaces it only
     * when the code equals one of the case labels exactly, so unknown codes never throw and always
     * get the default text.
     */
    public static String parseServerErrorCode(Context ctx, String code) {
        // A null Context is swapped for the application-wide one so that the getString calls below
        // have something to read resources from. A caller may pass null when it holds no Activity.
        if (ctx == null) {
            ctx = MainApplication.getAppContext();
        }
        // The default is set before the null check and the switch. A null code and a code that
        // matches no case therefore get the same generic message, read from one resource.
        String message = ctx.getString(R.string.abshttpresponselistener_1);
        // This guard must come before the switch, because a Java switch on a null String throws
        // NullPointerException instead of going to the default.
        if (code == null) {
            return message;
        }
        // A String switch compares with equals after hashing, so matching is case-sensitive and
        // whole-string. For example, "captcha_wrong" in lower case would not hit the CAPTCHA_WRONG
        // label and would return the default. Case labels can't be duplicated, so each code maps
        // to one message.
        switch (code) {
            case "EMAIL_ALREADY_REGISTED":
                message = ctx.getString(R.string.abshttpresponselistener_29);
                break;
            case "CAPTCHA_WRONG":
                message = ctx.getString(R.string.abshttpresponselistener_30);
                break;
            case "CAPTCHA_TOO_FREQUENTLY":
                message = ctx.getString(R.string.abshttpresponselistener_31);
                break;
            case "AUTH_INVALID_CAPTCHA":
                message = ctx.getString(R.string.abshttpresponselistener_32);
                break;
            case "ORG_NAME_DUPLICATE":
                message = ctx.getString(R.string.abshttpresponselistener_33);
                break;
            // DEVICE_EXISTED and DEVICE_HAS_EXISTED, further down, are separate codes with
            // separate resources. Both must stay listed for either message to appear.
            case "DEVICE_EXISTED":
                message = ctx.getString(R.string.abshttpresponselistener_34);
                break;
            case "PHONE_NUMBER_ALREADY_REGISTED":
                message = ctx.getString(R.string.abshttpresponselistener_35);
                break;
            case "EMAIL_FORMAT_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_36);
                break;
            case "USERNAME_FORMAT_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_37);
                break;
            // The numeric suffixes of the resource names do not follow the order of the cases;
            // this one uses _28 while its neighbours use the thirties. Check each mapping on its
            // own when editing, and don't assume a sequence.
            case "USERNAME_ALREADY_REGISTED":
                message = ctx.getString(R.string.abshttpresponselistener_28);
                break;
            case "TAG_NAME_DUPLICATE":
                message = ctx.getString(R.string.abshttpresponselistener_39);
                break;
            case "TAG_COUNT_EXCEED":
                message = ctx.getString(R.string.abshttpresponselistener_40);
                break;
            case "ADD_ENTITY_REL_TO_SELF_NOT_ALLOWED":
                message = ctx.getString(R.string.abshttpresponselistener_41);
                break;
            // Labels are matched character for character against what the server sends. Editing
            // the spelling of any label, this one included, makes that code fall through to the
            // default message.
            case "REPLATE_GATEWAY_TYPE_INCONSISTENT":
                message = ctx.getString(R.string.abshttpresponselistener_42);
                break;
            // PARAMETER_ERROR, PARAM_ERROR, OR_PARAM_ERROR and MA_PARAM_ERROR are four distinct
            // codes, each with its own resource. A prefix does not group them.
            case "PARAMETER_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_43);
                break;
            case "COLLECTOR_FORBIDDEN_MOVE":
                message = ctx.getString(R.string.abshttpresponselistener_44);
                break;
            case "GROUP_MOVE_DOWN_NOT_ALLOWED":
                message = ctx.getString(R.string.abshttpresponselistener_45);
                break;
            case "TOP_GROUP_NOT_ALLOW_DELETE":
                message = ctx.getString(R.string.abshttpresponselistener_46);
                break;
            case "TOP_GROUP_MUST_BE_UNIQUE":
                message = ctx.getString(R.string.abshttpresponselistener_47);
                break;
            case "GROUP_LEVEL_EXCEED":
                message = ctx.getString(R.string.abshttpresponselistener_48);
                break;
            case "USER_NOT_EXIST_IN_ORGANIZATION":
                message = ctx.getString(R.string.abshttpresponselistener_49);
                break;
            case "ROLE_OR_FUNCTION_NOT_ALLOW_SELECTED":
                message = ctx.getString(R.string.abshttpresponselistener_50);
                break;
            case "SUPER_ADMIN_NOT_ALLOW_DELETE":
                message = ctx.getString(R.string.abshttpresponselistener_51);
                break;
            case "GROUP_MOVE_NOT_ALLOWED":
                message = ctx.getString(R.string.abshttpresponselistener_52);
                break;
            case "COMPANY_ID_IS_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_53);
                break;
            // The resource numbers are crossed here: ADMIN_ROLE_NOT_ALLOW_DELETE reads _55 and the
            // next case reads _54. Keep that pairing in mind when renumbering resources.
            case "ADMIN_ROLE_NOT_ALLOW_DELETE":
                message = ctx.getString(R.string.abshttpresponselistener_55);
                break;
            case "ADMIN_DEFAULT_NOT_ALLOW_UPDATE":
                message = ctx.getString(R.string.abshttpresponselistener_54);
                break;
            case "PRESET_ROLE_NOT_ALLOW_DELETE":
                message = ctx.getString(R.string.abshttpresponselistener_56);
                break;
            case "ROLE_HAD_USER_NOT_ALLOW_DELETE":
                message = ctx.getString(R.string.abshttpresponselistener_57);
                break;
            case "USER_HAD_IN_ROLE":
                message = ctx.getString(R.string.abshttpresponselistener_58);
                break;
            case "USER_NOT_IN_ANY_ROLE":
                message = ctx.getString(R.string.abshttpresponselistener_59);
                break;
            case "ROLE_EXIST_IN_COMPANY":
                message = ctx.getString(R.string.abshttpresponselistener_60);
                break;
            case "ACTION_NOT_EXIST":
                message = ctx.getString(R.string.abshttpresponselistener_61);
                break;
            // This label is compared verbatim like all the others, so it must match the server's
            // spelling exactly for its message to be found.
            case "FUCNTION_CODE_HAD_EXIST":
                message = ctx.getString(R.string.abshttpresponselistener_62);
                break;
            case "LINK_PERMISSION_NOT_EXIST":
                message = ctx.getString(R.string.abshttpresponselistener_63);
                break;
            case "DUPLICATION_DATA_SOURCES":
                message = ctx.getString(R.string.abshttpresponselistener_64);
                break;
            case "NOT_EXIST":
                message = ctx.getString(R.string.abshttpresponselistener_65);
                break;
            case "CODE_GROUP_EXIST":
                message = ctx.getString(R.string.abshttpresponselistener_66);
                break;
            case "COMPANY_CONFIG_EXIST":
                message = ctx.getString(R.string.abshttpresponselistener_67);
                break;
            // The OR_ prefixed codes from here on share a prefix only. Each still needs its own
            // label, since there is no prefix matching.
            case "ORDER_RESPONSE_DATA_LEN_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_68);
                break;
            case "ORDER_RESPONSE_DATA_VERIFY_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_69);
                break;
            case "FILE_CRC32_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_70);
                break;
            case "OR_ILLEGAL_OPERATION_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_71);
                break;
            case "OR_PARAM_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_72);
                break;
            case "OR_FIRMWARE_VERSION_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_73);
                break;
            case "OR_FILE_EMPTY_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_74);
                break;
            case "OR_FIRMWARE_OVER_MAX_SIZE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_75);
                break;
            case "OR_FILE_OVER_MAX_SIZE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_76);
                break;
            case "OR_FILE_CONVERT_SINENG_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_77);
                break;
            case "OR_CALL_THRIFT_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_78);
                break;
            case "OR_GET_GATEWAY_VERSION_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_79);
                break;
            case "OR_DEVICE_ADDRESS_NOT_EXIST_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_80);
                break;
            case "OR_CONTROL_OR_UPGRADE_NOT_SUPPORT_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_81);
                break;
            // This label is a full sentence, not a constant-style code. It matches only when the
            // server's code field is exactly this text, with nothing added before or after it.
            case "Cannot convert access token to JSON":
                message = ctx.getString(R.string.abshttpresponselistener_82);
                break;
            case "FILE_TYPE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_83);
                break;
            case "PERMISSION_TYPE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_84);
                break;
            case "ROLE_NUMBER_OVER_MAX":
                message = ctx.getString(R.string.abshttpresponselistener_85);
                break;
            case "OR_FILE_CONVERT_GROWATT_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_86);
                break;
            case "OR_FILE_CONVERT_TYPE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_87);
                break;
            case "OR_FILE_RENAME_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_88);
                break;
            case "OR_CUSTOM_ORDER_IS_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_89);
                break;
            case "OR_NOT_SUPPORT":
                message = ctx.getString(R.string.abshttpresponselistener_90);
                break;
            case "OR_WRITE_GPRS1_CONFIG_FILE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_91);
                break;
            case "OR_TRANSFER_DATA_NOT_SUPPORT_UPGRADE":
                message = ctx.getString(R.string.abshttpresponselistener_92);
                break;
            case "FIRMWARE_PATH_IS_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_93);
                break;
            case "OR_PARAM_PAGEINDEX_MIN_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_94);
                break;
            case "OR_PARAM_PAGESIZE_OVER_MAX_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_95);
                break;
            case "OR_OPERATION_TYPE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_96);
                break;
            case "OR_THERE_ARE_ORDER_BEING_SENT":
                message = ctx.getString(R.string.abshttpresponselistener_97);
                break;
            // The MA_ codes below follow the same pattern as the OR_ ones, one exact label per
            // code with no shared fallback by prefix.
            case "MA_ILLEGAL_OPERATION_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_98);
                break;
            case "MA_SYNC_DATA_NOT_ALLOW_UPDATE":
                message = ctx.getString(R.string.abshttpresponselistener_99);
                break;
            case "MA_SYNC_DATA_NOT_ALLOW_DELETE":
                message = ctx.getString(R.string.abshttpresponselistener_100);
                break;
            case "MA_SYSTEM_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_101);
                break;
            case "MA_PARAM_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_102);
                break;
            case "MA_PARAM_PAGEINDEX_MIN_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_103);
                break;
            case "MA_PARAM_PAGESIZE_OVER_MAX_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_104);
                break;
            case "MA_FILE_EMPTY_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_105);
                break;
            case "MA_FILE_UPLOAD_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_106);
                break;
            case "MA_FILE_TYPE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_107);
                break;
            case "MA_FILE_OVER_MAX_SIZE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_108);
                break;
            case "MA_CONFIG_INFO_NOT_ALLOW_INSERT":
                message = ctx.getString(R.string.abshttpresponselistener_109);
                break;
            case "MA_EXCEL_NO_DATA":
                message = ctx.getString(R.string.abshttpresponselistener_110);
                break;
            case "MA_EXCEL_SN_NOT_ALLOW_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_111);
                break;
            // This case reads _113 and the next one reads _112, another spot where label order and
            // resource order differ.
            case "OTHER_COMPANY_DATA_NOT_ALLOW_CHANGE":
                message = ctx.getString(R.string.abshttpresponselistener_113);
                break;
            case "MA_EXCEL_FILED_OVER_MAX_SIZE":
                message = ctx.getString(R.string.abshttpresponselistener_112);
                break;
            case "SYNC_DATA_NOT_ALLOW_CHANGE":
                message = ctx.getString(R.string.abshttpresponselistener_114);
                break;
            case "OR_AIR_MAX_SIZE_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_115);
                break;
            case "OR_CHECK_FIRMWARE_PACKAGE_SYNC_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_116);
                break;
            case "OR_FIRMWARE_PACKAGE_HAVE_NOT_SYNC":
                message = ctx.getString(R.string.abshttpresponselistener_117);
                break;
            case "SN_MAX_LIMIT":
                message = ctx.getString(R.string.abshttpresponselistener_118);
                break;
            case "EXCEL_CONTENT_FORMAT_INCORRECT":
                message = ctx.getString(R.string.abshttpresponselistener_119);
                break;
            case "X_Y_CANNOT_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_120);
                break;
            case "X_Y_REPEAT":
                message = ctx.getString(R.string.abshttpresponselistener_121);
                break;
            case "GROUP_INDEX_OR_GROUP_NUMBER_IS_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_122);
                break;
            case "GROUP_INDEX_GROUP_NUMBER_REPEAT":
                message = ctx.getString(R.string.abshttpresponselistener_123);
                break;
            case "LAYOUT_CANNOT_INTEGER":
                message = ctx.getString(R.string.abshttpresponselistener_124);
                break;
            case "SN_REPEAT":
                message = ctx.getString(R.string.abshttpresponselistener_125);
                break;
            case "SN_INVALID":
                message = ctx.getString(R.string.abshttpresponselistener_126);
                break;
            case "GROUP_INDEX_GROUP_NUMBER_NOT_CONTINUOUS":
                message = ctx.getString(R.string.abshttpresponselistener_127);
                break;
            case "OR_FILE_NAME_OVER_MAX_LENGTH_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_128);
                break;
            case "OR_FILE_NAME_ILLEGAL_CHARACTER_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_129);
                break;
            case "OR_CONFIG_NOT_SUPPORT_UPGRADE":
                message = ctx.getString(R.string.abshttpresponselistener_130);
                break;
            case "MSG_UPGRADE_NOT_SUPPORT":
                message = ctx.getString(R.string.abshttpresponselistener_131);
                break;
            case "OR_CUSTOM_ORDER_LENGTH_OVER_MAX":
                message = ctx.getString(R.string.abshttpresponselistener_132);
                break;
            case "SN_ALREADY_EXISTS":
                message = ctx.getString(R.string.abshttpresponselistener_134);
                break;
            // This label maps to _14, far from the surrounding numbers. Look the resource up by
            // name, not by position.
            case "DEVICE_SN_CODE_CAN_NOT_EMPTY":
                message = ctx.getString(R.string.abshttpresponselistener_14);
                break;
            // Two stacked labels with no break between them share one message: either
            // MA_SN_NOT_EXIST or NO_DEVICE_EXISTS yields _135. Another code can be added to an
            // existing message the same way.
            case "MA_SN_NOT_EXIST":
            case "NO_DEVICE_EXISTS":
                message = ctx.getString(R.string.abshttpresponselistener_135);
                break;
            case "DEVICE_TYPE_NOT_MATCH":
                message = ctx.getString(R.string.abshttpresponselistener_136);
                break;
            // Some server codes arrive in lower case. They are listed as sent, because matching is
            // case-sensitive.
            case "resource_not_exist_or_deleted":
                message = ctx.getString(R.string.abshttpresponselistener_137);
                break;
            case "OR_HOYMILES_DEVICE_RELATION_NOT_EXIST":
                message = ctx.getString(R.string.abshttpresponselistener_138);
                break;
            case "OR_GET_HOYMILES_DEVICE_RELATION_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_139);
                break;
            case "MA_EXCEL_MICROINVERTER_NOT_ALLOW_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_140);
                break;
            case "MA_EXCEL_SN_NOT_ALLOW_FORMAT":
                message = ctx.getString(R.string.abshttpresponselistener_141);
                break;
            case "MA_EXCEL_TOO_MANY_DATA":
                message = ctx.getString(R.string.abshttpresponselistener_142);
                break;
            case "FIRMWARE_VERSION_EXIST":
                message = ctx.getString(R.string.abshttpresponselistener_143);
                break;
            case "NETWORK_DEVICE_INACTIVATED":
                message = ctx.getString(R.string.abshttpresponselistener_144);
                break;
            case "NETWORK_NOT_SUPPORT":
                message = ctx.getString(R.string.abshttpresponselistener_145);
                break;
            case "MA_EXCEL_MICROINVERTER_REPEAT":
                message = ctx.getString(R.string.abshttpresponselistener_146);
                break;
            case "OR_PRODUCT_NOT_BELONG_TO_COMPANY":
                message = ctx.getString(R.string.abshttpresponselistener_147);
                break;
            case "OR_SOLARMAN_NOT_ALLOWED_TRANSFER":
                message = ctx.getString(R.string.abshttpresponselistener_148);
                break;
            // DEVICE_NOT_FOUND is also the code that checkDeviceIsDeleted looks for with status
            // 412. Here it only picks the text to display.
            case "DEVICE_NOT_FOUND":
                message = ctx.getString(R.string.abshttpresponselistener_149);
                break;
            // These AU_ codes share their names with the three that checkIsHasOperationPermission
            // treats as missing permission. Renaming a label here doesn't change that method's
            // strings, so the two places must be kept in step by hand.
            case "AU_NO_OPERATION_PERMISSION":
                message = ctx.getString(R.string.abshttpresponselistener_15);
                break;
            case "OLD_PASSWORD_WRONG":
                message = ctx.getString(R.string.abshttpresponselistener_16);
                break;
            case "AU_NO_READ_PERMISSION":
                message = ctx.getString(R.string.abshttpresponselistener_20);
                break;
            case "AU_NO_OUT_OPERATION_PERMISSION":
                message = ctx.getString(R.string.abshttpresponselistener_27);
                break;
            case "AU_INVALID_ANNOTATION":
                message = ctx.getString(R.string.abshttpresponselistener_21);
                break;
            case "AU_PERMISSION_CHECK_PARAM_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_22);
                break;
            case "ACCOUNT_NOT_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_11);
                break;
            case "PARAM_ERROR":
                message = ctx.getString(R.string.abshttpresponselistener_7);
                break;
            case "PARAM_IS_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_8);
                break;
            case "RESULT_IS_NULL":
                message = ctx.getString(R.string.abshttpresponselistener_9);
                break;
            case "AUTH_INVALID_USERNAME_OR_PASSWORD":
                message = ctx.getString(R.string.abshttpresponselistener_2);
                break;
            // Like the earlier lower-case labels, this one is compared exactly as written.
            case "solarman_token_invalid":
                message = ctx.getString(R.string.abshttpresponselistener_3);
                break;
            case "DEVICE_HAS_EXISTED":
                message = ctx.getString(R.string.abshttpresponselistener_4);
                break;
            case "GATEWAY_CAN_NOT_BE_AUTO_DISCOVERY":
                message = ctx.getString(R.string.abshttpresponselistener_5);
                break;
            case "CAPTCHA_EXPIRE":
                message = ctx.getString(R.string.abshttpresponselistener_18);
                break;
            case "ACC_SCOPE_NOT_VALID":
                message = ctx.getString(R.string.abshttpresponselistener_23);
                break;
            case "ACC_DATA_NOT_VISIBLE":
                message = ctx.getString(R.string.abshttpresponselistener_24);
                break;
            case "PARAM_ERROR_NO_INPUT_VALUE":
                message = ctx.getString(R.string.abshttpresponselistener_25);
                break;
            case "DB_EXCEPTION":
                message = ctx.getString(R.string.abshttpresponselistener_10);
                break;
            // There is no default branch: any code not listed above leaves message at the value
            // set before the switch.
            case "sorry_for_server_exception":
                message = ctx.getString(R.string.abshttpresponselistener_6);
                break;
        }
        // Always non-null as long as getString returned a value: either the matched message or the
        // generic default.
        return message;
    }

    /**
     * @desc 根据服务器异常码，检测是否需要弹出Toast的特殊操作
     */
    public static boolean checkIsShowToastByCode(String code, String... noNeedToastCodes) {
        // Returns false only when code is non-empty and equals one of the exemption codes; every
        // other case returns true. An empty or null code, a null array and a call with no varargs
        // (which gives a zero-length array) all return true. For example, ("CAPTCHA_WRONG",
        // "CAPTCHA_WRONG") gives false, and ("CAPTCHA_WRONG", "SN_REPEAT") gives true.
        if (!TextUtils.isEmpty(code) && noNeedToastCodes != null && noNeedToastCodes.length > 0) {
            // The loop stops at the first match, so duplicates among the exemptions don't change
            // the result. A null entry never matches, because equals(null) on a non-null String is
            // false.
            for (String noNeedToastCode : noNeedToastCodes) {
                if (code.equals(noNeedToastCode)) {
                    return false;
                }
            }
        }
        // Reached when there is no code, no exemption list, or no match, so a toast is shown by
        // default.
        return true;
    }

    /**
     * @desc 检测是否是权限相关的异常码
     */
    public static boolean checkIsHasOperationPermission(int statusCode, String code) {
        // A true result means permission is present. Status 403 means no permission whatever the
        // code is, even when the code is null.
        if (statusCode == 403) return false;
        // Any status other than 403 or 412, and a 412 with no code, count as permitted. For
        // example, (500, "AU_NO_OPERATION_PERMISSION") returns true, because the code is only
        // looked at under 412.
        if (statusCode != 412 || TextUtils.isEmpty(code)) {
            return true;
        } else if (code.equals("AU_NO_OPERATION_PERMISSION") || code.equals("AU_NO_READ_PERMISSION")
                || code.equals("AU_NO_OUT_OPERATION_PERMISSION")) {
            // Only these three AU_ codes deny permission under 412. AU_INVALID_ANNOTATION and
            // AU_PERMISSION_CHECK_PARAM_ERROR are not in this list, so they return true. For
            // example, (412, "AU_NO_READ_PERMISSION") returns false.
            return false;
        }
        // Any other 412 code, such as (412, "PARAM_ERROR"), returns true: it is a failure but not
        // a permission one.
        return true;
    }

    /**
     * @desc 根据异常码检测设备是否已经被删除
     */
    public static boolean checkDeviceIsDeleted(int statusCode, String code) {
        // All three conditions must hold. The isEmpty test returns false for a null code before
        // equals is called on it, so a null code can't throw here. DEVICE_NOT_FOUND with any
        // status other than 412 returns false.
        if (statusCode == 412 && !TextUtils.isEmpty(code) && code.equals("DEVICE_NOT_FOUND")) {
            return true;
        }
        // For every other combination of status and code, the device is not reported as deleted.
        return false;
    }

    /**
     * Returns true only for status 412 with the exact code STATION_NEED_AUTH, checked null-first
     * like checkDeviceIsDeleted. That code has no case in parseServerErrorCode, so if passed there
     * it yields the generic default message.
     */
    public static boolean checkPlantIsCanAutoAssociate(int statusCode, String code) {
        if (statusCode == 412 && !TextUtils.isEmpty(code) && code.equals("STATION_NEED_AUTH")) {
            return true;
        }
        // For any other status, or for a null, empty or different code, this returns false.
        return false;
    }

}
