package com.jaldevel.drive

/**
 * Callers get back a service of the type given by clazz.
 */
interface Busable {
    /**
     * 获取指定类型的服务实例
     * @param clazz 服务的Class，用于类型安全的服务获取
     * @return T 返回指定类型的服务实例
     */
    fun <T> getService(clazz: Class<T>): T
}
