/*
 * Purchase parameters carrying book_id and checkpoint, signed as the MD5 of book_id, then the
 * purchase securityKey, then checkpoint, instead of the base digest; getKey throws
 * NullPointerException if either field is missing.
 */
package ru.calrerel.audiolitera.internet.model.post

class PurchasePostParams(bookIds: String, checkPoints: String) : PostParams() {
    init {
        put("book_id", bookIds)
        put("checkpoint", checkPoints)
    }

    override val securityKey: String
        get() = "YOUR_PURCHASE_SECURITY_KEY"

    override fun getKey(): String {
        if (_strMap["book_id"] == null) {
            throw NullPointerException("Field book_id must be exist in params")
        }
        if (_strMap["checkpoint"] == null) {
            throw NullPointerException("Field checkpoint must be exist in params")
        }

        val checkSum = "${_strMap["book_id"]}${securityKey}${_strMap["checkpoint"]}"

        return md5(checkSum)
    }
}
