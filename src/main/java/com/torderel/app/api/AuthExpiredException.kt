/*
 * Signals an expired session as an IOException with the fixed message "session expired".
 */
package com.torderel.app.api

import java.io.IOException

class AuthExpiredException : IOException("session expired")
