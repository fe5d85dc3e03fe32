/*
 * Gives each setup stage named in the comments below a distinct compile-time Int constant,
 * numbered 1 to 9 with no gaps or repeats.
 */
package com.draradex.bleconfig.constant

object ProgressCode {

    /*
     * 预检
     */
    const val PRE_CHECK = 1

    /*
     * 扫描
     */
    const val SCAN = 2

    /*
     * 连接
     */
    const val CONNECT = 3

    /*
     * 设置mtu
     */
    const val SET_MTU = 4

    /*
     * 配网
     */
    const val CONFIG = 5

    /*
    * 校验配网结果
    */
    const val VERIFY = 6

    /*
     * 验证密码
     */
    const val CHECK_PASSWORD = 7

    /*
     * 授权
     */
    const val CHANGE_AUTH = 8

    /*
     * 配置为透传模式(授权必须的阶段)
     */
    const val CHANGE_DATA_MODE = 9
}
