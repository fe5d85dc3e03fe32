/*
 * Function object that builds a new APConfigManager on every call, exposed as one shared instance.
 */
package com.draradex.apconfig

class ManagerFactory : () -> APConfigManager {
    override fun invoke() = APConfigManager()

    companion object {
        @JvmField
        val instance = ManagerFactory()
    }
}
