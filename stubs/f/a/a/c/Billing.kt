/*
 * Stand-in for the Google Play billing model (obfuscated f.a.a.c): o_2 is a purchase (its token
 * and product ids), v a product's details (its id). Nothing here is ever paid.
 */
package f.a.a.c

class o_2(val purchaseToken: String, val products: List<String>)

class v(val productId: String)
