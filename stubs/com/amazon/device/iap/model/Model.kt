/* Stand-in for the Amazon in-app purchasing model: a receipt and the store user it belongs to. */
package com.amazon.device.iap.model

class Receipt(val receiptId: String, val sku: String)

class UserData(val userId: String, val marketplace: String)
