/*
 * Plain, non-serializable pair of a retry attempt number and optional message.
 */
package com.dalvaro.andcode.core.api

data class RunRetry(val attempt: Int, val message: String?)
