/*
 * Signals a failed request as an IOException that carries a numeric status.
 */
package com.torderel.app.api

import java.io.IOException

class ApiException(val status: Int, message: String) : IOException(message)
