package com.almetia.ecalllite.http.manager

import com.almetia.ecalllite.bean.MetaBean
import java.io.IOException

/**
 * A failed HTTP response whose body held the server's meta. An IOException, so that
 * Call.execute() callers that catch IOException also catch it.
 */
class OtisHttpException(val meta: MetaBean) : IOException(meta.message)
