// Stand-in for RxPermissions' Permission (not served): the answer to one request; granted when every permission asked was granted.
package com.tbruyelle.rxpermissions2

/**
 * Lacks RxPermissions' shouldShowRequestPermissionRationale.
 */
class Permission(val name: String, val granted: Boolean)
