// Stands in for the futures company's trading server: the state and the rules behind StubServer's HTTP calls and
// its two websockets (accounts, sessions, captchas, moving quotes, favourites, messages, orders that fill, fills,
// positions, condition orders, stop-profit/stop-loss pairs, settlement statements, log uploads), in memory.
// Its starting data is stubs/stub-data.json. Records leave as fastjson objects with the field names the app reads.
package stub

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.io.File
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlin.math.min
import kotlin.random.Random

/** A refused request: the server answers HTTP 200 with this code and message. */
class Fail(val code: Int, message: String) : Exception(message)

/** A required parameter missing or malformed: StubServer answers it as HTTP 400. */
const val PARAM_ERROR = 400
const val BAD_INPUT = 1000
const val LOGIN_FAILED = 1001
const val WRONG_CAPTCHA = 1002
const val NOT_FOUND = 1004
const val NOT_ALLOWED = 1005

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

class Lot(val contractCode: String, val direction: String, var volume: Int, val openPrice: Double)

class Quote(val code: String, val tick: Double, val py: Int, val preClose: Double) {
    var steps = 0
    val lp: Double get() = round(preClose + steps * tick)
    val ask get() = round(lp + tick)
    val bid get() = round(lp - tick)
    fun round(v: Double) = Math.round(v * 10.0.pow(py)) / 10.0.pow(py)
    fun json() = JSONObject().fluentPut("cd", code).fluentPut("lp", lp).fluentPut("py", py).fluentPut("ap1", ask)
        .fluentPut("bp1", bid).fluentPut("crt", Math.round((lp - preClose) / preClose * 10000) / 100.0)
    private fun Double.pow(n: Int) = Math.pow(this, n.toDouble())
}

class Account(j: JSONObject) {
    val userId: String = j.getString("userId")
    val loginName: String = j.getString("loginName")
    var password: String = j.getString("password")
    val realName: String = j.getString("realName")
    val balance = j.getDoubleValue("balance")
    val openDate: LocalDate = LocalDate.parse(j.getString("openDate"))
    val kyc: JSONObject = j // idCard, bankCard and their audit fields
    var closed = false
    val seedLots = j.getJSONArray("positions").map { it as JSONObject }
        .map { Lot(it.getString("contractCode"), it.getString("direction"), it.getIntValue("volume"), it.getDoubleValue("openPrice")) }
    val favourites: MutableList<JSONObject> = j.getJSONArray("favourites").map { it as JSONObject }.toMutableList()
    val messages = mutableListOf<JSONObject>()
    val orders = mutableListOf<JSONObject>()
    val fills = mutableListOf<JSONObject>()
    val conditionOrders = mutableListOf<JSONObject>()
    val stopLegs = mutableListOf<JSONObject>()
    val uploads = mutableListOf<JSONObject>()
}

class TradingDesk(dataFile: File, private val random: Random = Random(7)) {
    /** Sends a live record to the user's trade connections (all connections when userId is null). */
    var push: (userId: String?, code: String, data: JSONObject) -> Unit = { _, _, _ -> }
    /** Sends a quote to the quote connections subscribed to its contract. */
    var pushQuote: (quote: JSONObject) -> Unit = {}

    private val data = JSON.parseObject(dataFile.readText())
    val exchanges: List<JSONObject> = data.getJSONArray("exchanges").map { it as JSONObject }
    private val products = data.getJSONArray("products").map { it as JSONObject }.associateBy { it.getString("productCode") }
    private val contracts = data.getJSONArray("contracts").map { it as JSONObject }.toMutableList()
    private val holidays = data.getJSONArray("holidays").map { it.toString() }.toSet()
    private val quotes = LinkedHashMap<String, Quote>()
    private val accounts = data.getJSONArray("accounts").map { Account(it as JSONObject) }
    private val sessions = HashMap<String, Account>()
    private val captchas = HashMap<String, String>()
    private var seq = 1000

    init {
        contracts.forEach { addQuote(it) }
        for (acc in accounts) {
            acc.kyc.getJSONArray("messages").forEach { newMessage(acc, it as JSONObject, false) }
        }
    }

    private fun addQuote(c: JSONObject) {
        val p = product(c.getString("contractCode"))
        quotes[c.getString("contractCode")] =
            Quote(c.getString("contractCode"), p.getDoubleValue("tickSize"), p.getIntValue("precisions"), c.getDoubleValue("price"))
    }

    private fun nextId(prefix: String) = prefix + (++seq)
    private fun now() = LocalDateTime.now().format(TIME)
    private fun today() = LocalDate.now()
    private fun money(v: Double) = String.format(Locale.ROOT, "%.2f", v)
    private fun product(code: String): JSONObject =
        products.getValue(contracts.first { it.getString("contractCode") == code }.getString("productCode"))
    private fun contract(code: String?) =
        contracts.firstOrNull { it.getString("contractCode") == code } ?: throw Fail(NOT_FOUND, "Unknown contract $code")
    private fun multiplier(code: String) = product(code).getDoubleValue("multiplier")

    // ---- sessions, captchas, accounts -------------------------------------------------------------------------

    @Synchronized fun user(token: String?): Account? = sessions[token ?: ""]

    @Synchronized fun newCaptcha(): JSONObject {
        val code = (1..4).map { random.nextInt(10) }.joinToString("")
        val id = UUID.randomUUID().toString().replace("-", "")
        captchas[id] = code
        return JSONObject().fluentPut("imageId", id).fluentPut("imageCode", "data:image/png;base64," + Captcha.png(code))
    }

    /** The code a captcha shows (for tests and a person reading the log). */
    @Synchronized fun captchaCode(imageId: String) = captchas[imageId]

    @Synchronized fun login(b: JSONObject): JSONObject {
        val imageId = b.getString("imageId")
        if (!imageId.isNullOrEmpty()) {
            val expected = captchas.remove(imageId)
            if (expected == null || !expected.equals(b.getString("imageCode")?.trim(), true)) {
                throw Fail(WRONG_CAPTCHA, "Wrong or expired captcha")
            }
        }
        val acc = accounts.firstOrNull { it.loginName == b.getString("loginName") }
        if (acc == null || acc.password != b.getString("password")) throw Fail(LOGIN_FAILED, "Wrong login name or password")
        if (acc.closed) throw Fail(NOT_ALLOWED, "This account has been closed")
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = acc
        return JSONObject().fluentPut("userId", acc.userId).fluentPut("loginName", acc.loginName)
            .fluentPut("realName", acc.realName).fluentPut("token", token).fluentPut("mac", b.getString("mac") ?: "")
    }

    /** The account of a login name, for tests that set up or inspect its state. */
    @Synchronized fun account(loginName: String) = accounts.first { it.loginName == loginName }

    @Synchronized fun logout(token: String) {
        sessions.remove(token)
    }

    @Synchronized fun changePassword(acc: Account, b: JSONObject) {
        val new = b.getString("password") ?: ""
        if (acc.password != b.getString("oldPassword")) throw Fail(BAD_INPUT, "The old password is wrong")
        if (!Regex("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,50}$").matches(new)) {
            throw Fail(BAD_INPUT, "The new password needs 8 to 50 characters with upper and lower case letters and digits")
        }
        if (new == acc.password) throw Fail(BAD_INPUT, "The new password is the old one")
        acc.password = new
    }

    @Synchronized fun cancelAccount(acc: Account) {
        if (lots(acc, null).isNotEmpty()) throw Fail(NOT_ALLOWED, "Close your positions before closing the account")
        acc.closed = true
        sessions.values.removeAll { it === acc }
    }

    @Synchronized fun authInfo(acc: Account): JSONObject {
        val k = acc.kyc
        fun status(s: Int?) = when (s) { 0 -> "Under review"; 1 -> "Approved"; 2 -> "Rejected"; else -> "Not submitted" }
        return JSONObject().fluentPut("userId", acc.userId).fluentPut("realName", acc.realName)
            .fluentPut("idCard", k.getString("idCard")).fluentPut("idCardAuditStatus", k.getInteger("idCardAuditStatus"))
            .fluentPut("idCardAuditStatusName", status(k.getInteger("idCardAuditStatus")))
            .fluentPut("idCardAuditReason", k.getString("idCardAuditReason") ?: "")
            .fluentPut("bankName", k.getString("bankName")).fluentPut("bankBranch", k.getString("bankBranch"))
            .fluentPut("bankCard", k.getString("bankCard")).fluentPut("bankCardAuditStatus", k.getInteger("bankCardAuditStatus"))
            .fluentPut("bankCardAuditStatusName", status(k.getInteger("bankCardAuditStatus")))
            .fluentPut("bankCardAuditReason", k.getString("bankCardAuditReason") ?: "")
    }

    @Synchronized fun bindBankCard(acc: Account, b: JSONObject) {
        if (acc.kyc.getInteger("idCardAuditStatus") != 1) throw Fail(NOT_ALLOWED, "Your identity is not verified yet")
        val card = b.getString("bankCard") ?: ""
        if (!Regex("\\d+").matches(card)) throw Fail(PARAM_ERROR, "bankCard is missing or not a number")
        if (!Regex("\\d{12,19}").matches(card)) throw Fail(BAD_INPUT, "A bank card number has 12 to 19 digits")
        if (b.getString("bankName").isNullOrBlank() || b.getString("bankBranch").isNullOrBlank()) {
            throw Fail(BAD_INPUT, "Bank name and branch are required")
        }
        acc.kyc.fluentPut("bankName", b.getString("bankName")).fluentPut("bankBranch", b.getString("bankBranch"))
            .fluentPut("bankCard", card).fluentPut("bankCardAuditStatus", 0).fluentPut("bankCardAuditReason", "")
        newMessage(acc, JSONObject().fluentPut("messageTitle", "Bank card").fluentPut("messageContent",
            "Your bank card ending ${card.takeLast(4)} is under review."), true)
    }

    @Synchronized fun uploadLog(acc: Account, fileName: String, size: Int, parts: List<String>) {
        if (size == 0) throw Fail(BAD_INPUT, "The log file is empty")
        acc.uploads += JSONObject().fluentPut("fileName", fileName).fluentPut("size", size)
            .fluentPut("parts", parts).fluentPut("time", now())
    }

    // ---- reference data ----------------------------------------------------------------------------------------

    @Synchronized fun exchangeList(): List<JSONObject> = exchanges.map {
        JSONObject().fluentPut("exchangeCode", it.getString("exchangeCode")).fluentPut("exchangeId", it.getString("exchangeCode"))
            .fluentPut("exchangeName", it.getString("exchangeName"))
    }

    @Synchronized fun contractsOf(exchangeId: String?): List<JSONObject> {
        if (exchanges.none { it.getString("exchangeCode") == exchangeId }) throw Fail(NOT_FOUND, "Unknown exchange $exchangeId")
        return contracts.filter { product(it.getString("contractCode")).getString("exchangeId") == exchangeId }.map { contractJson(it) }
    }

    private fun contractJson(c: JSONObject): JSONObject {
        val code = c.getString("contractCode")
        val p = product(code)
        return JSONObject().fluentPut("contractCode", code).fluentPut("contractName", p.getString("productName") + " " + code.takeLast(4))
            .fluentPut("contractShortCode", c.getString("contractShortCode")).fluentPut("productCode", p.getString("productCode"))
            .fluentPut("productName", p.getString("productName")).fluentPut("exchangeId", p.getString("exchangeId"))
            .fluentPut("exchangeCode", p.getString("exchangeId")).fluentPut("isMain", c.getIntValue("isMain"))
            .fluentPut("isMainConnection", 0).fluentPut("tickSize", p.getString("tickSize"))
            .fluentPut("precisions", p.getIntValue("precisions")).fluentPut("isOption", false)
    }

    /** Lists a new contract (e.g. a new delivery month) and tells every trade connection (7000). */
    @Synchronized fun listContract(c: JSONObject) {
        val code = c.getString("contractCode")
        if (contracts.any { it.getString("contractCode") == code }) throw Fail(NOT_ALLOWED, "$code is already listed")
        if (c.getString("productCode") !in products.keys) throw Fail(NOT_FOUND, "Unknown product ${c.getString("productCode")}")
        contracts += c
        addQuote(c)
        push(null, "7000", JSONObject())
    }

    @Synchronized fun rates(): List<JSONObject> = products.values.map {
        val fee = money(it.getDoubleValue("feePerLot"))
        JSONObject().fluentPut("productCode", it.getString("productCode")).fluentPut("productName", it.getString("productName"))
            .fluentPut("openFee", fee).fluentPut("closeFee", fee).fluentPut("closeTodayFee", fee)
            .fluentPut("marginRate", money(it.getDoubleValue("marginRate") * 100) + "%")
    }

    /** One contract by `contractCode` (or `contractId`). */
    @Synchronized fun contractDetail(b: JSONObject) = contractJson(contract(b.getString("contractCode") ?: b.getString("contractId")))

    fun isTradeDay(d: LocalDate) = d.dayOfWeek != DayOfWeek.SATURDAY && d.dayOfWeek != DayOfWeek.SUNDAY && d.toString() !in holidays

    /** Trading days of this month and the next, per product. */
    @Synchronized fun tradeCalendar(): Map<String, List<JSONObject>> {
        val first = today().withDayOfMonth(1)
        val days = generateSequence(first) { it.plusDays(1) }.takeWhile { it < first.plusMonths(2) }
            .map { JSONObject().fluentPut("date", it.toString()).fluentPut("open", isTradeDay(it)) }.toList()
        return products.keys.associateWith { days }
    }

    @Synchronized fun quote(code: String): JSONObject? = quotes[code]?.json()

    // ---- favourites and messages --------------------------------------------------------------------------------

    @Synchronized fun favourites(acc: Account) = acc.favourites.toList()

    @Synchronized fun addFavourite(acc: Account, b: JSONObject) {
        val id = b.getString("contractId")
        val main = b.getIntValue("isMainConnection")
        if (main == 1 && id !in products.keys || main != 1 && contracts.none { it.getString("contractCode") == id }) {
            throw Fail(NOT_FOUND, "Unknown contract $id")
        }
        if (acc.favourites.any { it.getString("contractId") == id }) throw Fail(NOT_ALLOWED, "$id is already a favourite")
        acc.favourites += JSONObject().fluentPut("contractId", id).fluentPut("isMainConnection", main)
    }

    @Synchronized fun removeFavourite(acc: Account, b: JSONObject) {
        if (!acc.favourites.removeAll { it.getString("contractId") == b.getString("contractId") }) {
            throw Fail(NOT_FOUND, "${b.getString("contractId")} is not a favourite")
        }
    }

    private fun newMessage(acc: Account, m: JSONObject, live: Boolean) {
        val msg = JSONObject().fluentPut("id", nextId("M")).fluentPut("messageTitle", m.getString("messageTitle"))
            .fluentPut("messageContent", m.getString("messageContent")).fluentPut("createTime", now()).fluentPut("messageStatus", 0)
        acc.messages.add(0, msg)
        if (live) push(acc.userId, "4000", messageNotice(acc, msg))
    }

    private fun messageNotice(acc: Account, m: JSONObject) = JSONObject().fluentPut("userId", acc.userId)
        .fluentPut("id", m.getString("id")).fluentPut("messageTitle", m.getString("messageTitle")).fluentPut("bLast", false)

    @Synchronized fun unreadCount(acc: Account, b: JSONObject): String {
        val status = b.getInteger("messageStatus") ?: 0
        return acc.messages.count { it.getIntValue("messageStatus") == status }.toString()
    }

    @Synchronized fun messagePage(acc: Account, b: JSONObject): JSONObject {
        val rows = b.getIntValue("rows").takeIf { it > 0 } ?: 20
        val page = b.getIntValue("page").takeIf { it > 0 } ?: 1
        return JSONObject().fluentPut("records", acc.messages.drop((page - 1) * rows).take(rows))
            .fluentPut("total", acc.messages.size).fluentPut("current", page).fluentPut("size", rows)
    }

    @Synchronized fun readMessage(acc: Account, b: JSONObject): JSONObject {
        val m = acc.messages.firstOrNull { it.getString("id") == b.getString("id") } ?: throw Fail(NOT_FOUND, "No such message")
        m["messageStatus"] = 1
        return m
    }

    // ---- positions, funds, statements --------------------------------------------------------------------------

    /** Open lots at the end of [until] (now when null): the starting positions, then every fill in order (FIFO). */
    private fun lots(acc: Account, until: LocalDate?): MutableList<Lot> {
        val lots = acc.seedLots.map { Lot(it.contractCode, it.direction, it.volume, it.openPrice) }.toMutableList()
        for (f in acc.fills) {
            if (until != null && LocalDate.parse(f.getString("tradeDate")) > until) break
            apply(lots, f.getString("contractCode"), f.getString("direction"), f.getString("openOffset"), f.getIntValue("volume"), f.getDoubleValue("price"))
        }
        return lots
    }

    /** Applies a fill to the lots and returns the profit it closes. */
    private fun apply(lots: MutableList<Lot>, code: String, direction: String, openOffset: String, volume: Int, price: Double): Double {
        if (openOffset == "1") {
            lots += Lot(code, direction, volume, price)
            return 0.0
        }
        var left = volume
        var profit = 0.0
        for (lot in lots.filter { it.contractCode == code && it.direction != direction }) {
            val n = min(left, lot.volume)
            lot.volume -= n
            left -= n
            profit += (price - lot.openPrice) * n * multiplier(code) * (if (lot.direction == "B") 1 else -1)
            if (left == 0) break
        }
        lots.removeAll { it.volume == 0 }
        return profit
    }

    /** The settlement price of a day: the last price today, the base price on earlier days. */
    private fun settle(code: String, d: LocalDate) = quotes.getValue(code).let { if (d >= today()) it.lp else it.preClose }

    private fun floating(lots: List<Lot>, d: LocalDate) =
        lots.sumOf { (settle(it.contractCode, d) - it.openPrice) * it.volume * multiplier(it.contractCode) * (if (it.direction == "B") 1 else -1) }

    private fun margin(lots: List<Lot>, d: LocalDate) =
        lots.sumOf { settle(it.contractCode, d) * it.volume * multiplier(it.contractCode) * product(it.contractCode).getDoubleValue("marginRate") }

    private fun cash(acc: Account, d: LocalDate) = acc.balance +
        acc.fills.filter { LocalDate.parse(it.getString("tradeDate")) <= d }.sumOf { it.getDoubleValue("closeProfit") - it.getDoubleValue("fee") }

    private fun available(acc: Account): Double {
        val lots = lots(acc, null)
        return cash(acc, today()) + floating(lots, today()) - margin(lots, today())
    }

    private fun funds(acc: Account, d: LocalDate): JSONObject {
        val lots = lots(acc, d)
        val prev = lots(acc, d.minusDays(1))
        val equity = cash(acc, d) + floating(lots, d)
        val margin = margin(lots, d)
        val day = acc.fills.filter { it.getString("tradeDate") == d.toString() }
        return JSONObject().fluentPut("baseCurrency", "CNY")
            .fluentPut("yesterdayEquity", money(cash(acc, d.minusDays(1)) + floating(prev, d.minusDays(1))))
            .fluentPut("todayInMoney", money(0.0)).fluentPut("todayOutMoney", money(0.0))
            .fluentPut("offsetGainLoss", money(day.sumOf { it.getDoubleValue("closeProfit") }))
            .fluentPut("basePositionGainLoss", money(floating(lots, d))).fluentPut("systemFee", money(day.sumOf { it.getDoubleValue("fee") }))
            .fluentPut("dynamicEquity", money(equity)).fluentPut("systemMargin", money(margin))
            .fluentPut("availableFund", money(equity - margin))
            .fluentPut("riskDegree", money(if (equity > 0) margin / equity * 100 else 0.0) + "%")
    }

    private fun name(direction: String) = if (direction == "B") "Buy" else "Sell"

    /** Positions per contract and side (push 3002 and the statement's position summary). */
    private fun positions(acc: Account, lots: List<Lot>, d: LocalDate): List<JSONObject> =
        lots.groupBy { it.contractCode + it.direction }.values.map { group ->
            val l = group[0]
            val volume = group.sumOf { it.volume }
            JSONObject().fluentPut("userId", acc.userId).fluentPut("contractCode", l.contractCode)
                .fluentPut("exchangeId", product(l.contractCode).getString("exchangeId")).fluentPut("direction", l.direction)
                .fluentPut("directionName", name(l.direction)).fluentPut("volume", volume.toString())
                .fluentPut("averagePrice", money(group.sumOf { it.openPrice * it.volume } / volume))
                .fluentPut("settlePrice", settle(l.contractCode, d).toString()).fluentPut("positionGainLoss", money(floating(group, d)))
                .fluentPut("margin", money(margin(group, d))).fluentPut("bLast", false)
        }

    /** The settlement statement of a day, made from the user's fills and positions; no fund before the account opened or after today. */
    @Synchronized fun statement(acc: Account, b: JSONObject): JSONObject {
        val d = try { LocalDate.parse(b.getString("settleDate")) } catch (e: Exception) { throw Fail(BAD_INPUT, "settleDate is yyyy-MM-dd") }
        val result = JSONObject().fluentPut("userLoginName", acc.loginName).fluentPut("createTime", now())
        if (d > today() || d < acc.openDate) {
            return result.fluentPut("positionRecordList", JSONArray()).fluentPut("positionCollectList", JSONArray())
                .fluentPut("dealRecordList", JSONArray()).fluentPut("offsetDealRecordList", JSONArray())
        }
        val lots = lots(acc, d)
        val day = acc.fills.filter { it.getString("tradeDate") == d.toString() }
        return result.fluentPut("userFund", funds(acc, d))
            .fluentPut("positionRecordList", lots.map {
                JSONObject().fluentPut("contractCode", it.contractCode).fluentPut("directionName", name(it.direction))
                    .fluentPut("volume", it.volume.toString()).fluentPut("openPrice", it.openPrice.toString())
                    .fluentPut("positionGainLoss", money(floating(listOf(it), d)))
            })
            .fluentPut("positionCollectList", positions(acc, lots, d))
            .fluentPut("dealRecordList", day.map {
                JSONObject().fluentPut("contractCode", it.getString("contractCode")).fluentPut("directionName", it.getString("directionName"))
                    .fluentPut("volume", it.getString("volume")).fluentPut("price", it.getString("price"))
                    .fluentPut("fee", it.getString("fee")).fluentPut("dealTime", it.getString("tradeTime"))
            })
            .fluentPut("offsetDealRecordList", day.filter { it.getString("openOffset") == "2" }.map {
                JSONObject().fluentPut("contractCode", it.getString("contractCode")).fluentPut("directionName", it.getString("directionName"))
                    .fluentPut("volume", it.getString("volume")).fluentPut("openPrice", it.getString("openPrice"))
                    .fluentPut("closePrice", it.getString("price")).fluentPut("offsetGainLoss", it.getString("closeProfit"))
            })
    }

    // ---- trade pushes: snapshots ---------------------------------------------------------------------------------

    /** The records a trade subscription starts with (before its bLast terminator). */
    @Synchronized fun snapshot(acc: Account, code: String): List<JSONObject> = when (code) {
        "2001" -> listOf(fundsPush(acc))
        "3000" -> acc.orders.toList()
        "3001" -> acc.fills.toList()
        "3002" -> positions(acc, lots(acc, null), today())
        "3003" -> acc.conditionOrders.filter { it.getIntValue("state") <= 1 }
        "3004" -> acc.stopLegs.toList()
        "4000" -> acc.messages.filter { it.getIntValue("messageStatus") == 0 }.map { messageNotice(acc, it) }
        else -> emptyList()
    }

    private fun fundsPush(acc: Account) = funds(acc, today()).fluentPut("userId", acc.userId).fluentPut("bLast", false)

    // ---- condition orders and stop pairs --------------------------------------------------------------------------

    private fun number(b: JSONObject, key: String, required: Boolean): Double {
        val text = b.getString(key)?.trim() ?: ""
        if (text.isEmpty() && !required) return 0.0
        return text.toDoubleOrNull()?.takeIf { it >= 0 } ?: throw Fail(BAD_INPUT, "$key must be a number")
    }

    private fun fillConditionFields(o: JSONObject, b: JSONObject) {
        val volume = (b.getString("volume") ?: b.getString("dealOrderVolume"))?.toIntOrNull()
        if (volume == null || volume <= 0) throw Fail(BAD_INPUT, "The volume must be a whole number of lots")
        val direction = b.getString("direction")
        if (direction != "B" && direction != "S") throw Fail(BAD_INPUT, "direction is B or S")
        val trigger = number(b, "triggerPrice", true)
        if (trigger <= 0) throw Fail(BAD_INPUT, "The trigger price must be above 0")
        val orderType = if (b.getString("orderType") == "L") "L" else "M"
        val orderPrice = number(b, "orderPrice", false)
        if (orderType == "L" && orderPrice <= 0) throw Fail(BAD_INPUT, "A limit order needs a price")
        val profit = number(b, "dealProfitTriggerPrice", false)
        val loss = number(b, "dealLossTriggerPrice", false)
        if (profit > 0 && loss > 0 && (direction == "B") != (profit > loss)) throw Fail(BAD_INPUT, "Take-profit and stop-loss are the wrong way round")
        o.fluentPut("direction", direction).fluentPut("volume", volume).fluentPut("triggerPrice", b.getString("triggerPrice").trim())
            .fluentPut("triggerCondition", b.getIntValue("triggerCondition")).fluentPut("orderType", orderType)
            .fluentPut("orderTypeName", if (orderType == "L") "Limit" else "Market").fluentPut("orderPrice", orderPrice)
            .fluentPut("timeConditionType", if (b.getIntValue("timeConditionType") == 2) 2 else 0)
            .fluentPut("dealProfitTriggerPrice", profit).fluentPut("dealLossTriggerPrice", loss)
    }

    @Synchronized fun placeConditionOrder(acc: Account, b: JSONObject): JSONObject {
        val c = contract(b.getString("contractId"))
        val o = JSONObject().fluentPut("userId", acc.userId).fluentPut("orderId", nextId("C"))
            .fluentPut("contractCode", c.getString("contractCode")).fluentPut("contractName", contractJson(c).getString("contractName"))
            .fluentPut("exchangeId", product(c.getString("contractCode")).getString("exchangeId")).fluentPut("state", 0)
            .fluentPut("createTime", System.currentTimeMillis()).fluentPut("bLast", false)
        fillConditionFields(o, b)
        acc.conditionOrders += o
        push(acc.userId, "3003", o)
        return o
    }

    private fun pendingCondition(acc: Account, orderId: String?) = acc.conditionOrders.firstOrNull { it.getString("orderId") == orderId }
        ?.also { if (it.getIntValue("state") != 0) throw Fail(NOT_ALLOWED, "The order is no longer pending") }
        ?: throw Fail(NOT_FOUND, "No such condition order")

    @Synchronized fun modifyConditionOrder(acc: Account, b: JSONObject): JSONObject {
        val o = pendingCondition(acc, b.getString("orderId"))
        fillConditionFields(o, b)
        push(acc.userId, "3003", o)
        return o
    }

    @Synchronized fun cancelConditionOrder(acc: Account, b: JSONObject) {
        val o = pendingCondition(acc, b.getString("orderId"))
        o["state"] = 2
        push(acc.userId, "3003", o)
    }

    /** Changes the two legs of a stop pair; a price of 0 leaves that leg unset (cancelled). */
    @Synchronized fun modifyStopOrder(acc: Account, b: JSONObject) {
        if (b.getString("orderId").isNullOrEmpty()) throw Fail(PARAM_ERROR, "orderId is required")
        val legs = acc.stopLegs.filter { it.getString("orderId") == b.getString("orderId") && it.getIntValue("state") == 0 }
        if (legs.isEmpty()) throw Fail(NOT_FOUND, "No such stop order")
        val leg = legs[0]
        val code = leg.getString("contractCode")
        val long = leg.getString("direction") == "S"
        val held = lots(acc, null).filter { it.contractCode == code && it.direction == (if (long) "B" else "S") }.sumOf { it.volume }
        val volume = b.getString("volume")?.toIntOrNull() ?: leg.getIntValue("volume")
        if (volume <= 0 || volume > held) throw Fail(BAD_INPUT, "The volume must be between 1 and the $held lots held")
        val profit = number(b, "triggerProfitPrice", false)
        val loss = number(b, "triggerLossPrice", false)
        val lp = quotes.getValue(code).lp
        if (profit > 0 && (profit > lp) != long) throw Fail(BAD_INPUT, "The take-profit price is on the wrong side of the last price")
        if (loss > 0 && (loss < lp) != long) throw Fail(BAD_INPUT, "The stop-loss price is on the wrong side of the last price")
        for ((key, price) in listOf("triggerProfitPrice" to profit, "triggerLossPrice" to loss)) {
            val l = legs.firstOrNull { it.getDoubleValue(key) > 0 }
                ?: if (price > 0) newLeg(acc, leg.getString("orderId"), code, leg.getString("direction"), volume).also { acc.stopLegs += it } else null
            l?.fluentPut(key, price)?.fluentPut("volume", volume)?.fluentPut("state", if (price > 0) 0 else 2)
                ?.fluentPut("timeConditionType", b.getIntValue("timeConditionType"))
                ?.fluentPut("floatLoss", if (key == "triggerLossPrice") number(b, "floatLoss", false) else 0.0)
            l?.let { push(acc.userId, "3004", it) }
        }
    }

    private fun newLeg(acc: Account, orderId: String, code: String, direction: String, volume: Int) = JSONObject()
        .fluentPut("userId", acc.userId).fluentPut("orderId", orderId).fluentPut("contractCode", code).fluentPut("direction", direction)
        .fluentPut("volume", volume).fluentPut("state", 0).fluentPut("triggerProfitPrice", 0.0).fluentPut("triggerLossPrice", 0.0)
        .fluentPut("floatLoss", 0.0).fluentPut("timeConditionType", 2).fluentPut("createTime", now()).fluentPut("bLast", false)

    // ---- orders and fills -------------------------------------------------------------------------------------------

    /**
     * Places an order: it closes the opposite position when that covers the volume, otherwise opens (refused, state 4,
     * without the margin). Market orders fill at once at the counter price; limit orders when the market reaches them.
     */
    @Synchronized fun placeOrder(acc: Account, code: String, direction: String, volume: Int, limit: Double, stops: Pair<Double, Double>?): JSONObject {
        val q = quotes.getValue(code)
        val held = lots(acc, null).filter { it.contractCode == code && it.direction != direction }.sumOf { it.volume }
        val openOffset = if (held >= volume) "2" else "1"
        val o = JSONObject().fluentPut("userId", acc.userId).fluentPut("delegateId", nextId("D")).fluentPut("loginName", acc.loginName)
            .fluentPut("contractCode", code).fluentPut("exchangeId", product(code).getString("exchangeId"))
            .fluentPut("direction", direction).fluentPut("directionName", name(direction))
            .fluentPut("openOffset", openOffset).fluentPut("priceTypeName", if (limit > 0) "Limit" else "Market")
            .fluentPut("price", if (limit > 0) limit.toString() else "0").fluentPut("limit", limit)
            .fluentPut("volume", volume.toString()).fluentPut("state", 1).fluentPut("createTime", now()).fluentPut("bLast", false)
        if (stops != null) o.fluentPut("stopProfit", stops.first).fluentPut("stopLoss", stops.second)
        acc.orders += o
        val need = (if (limit > 0) limit else q.ask) * volume * multiplier(code) * product(code).getDoubleValue("marginRate")
        if (openOffset == "1" && need > available(acc)) {
            o["state"] = 4
            push(acc.userId, "3000", o)
            newMessage(acc, JSONObject().fluentPut("messageTitle", "Order refused")
                .fluentPut("messageContent", "Not enough funds for ${o.getString("directionName")} $volume $code"), true)
            return o
        }
        push(acc.userId, "3000", o)
        tryFill(acc, o)
        return o
    }

    /** An order of the K-line screen: contractCode, direction B/S, volume, price (0: market), stopProfit and stopLoss prices. */
    @Synchronized fun placeQuickOrder(acc: Account, b: JSONObject): JSONObject {
        val code = contract(b.getString("contractCode")).getString("contractCode")
        val volume = b.getString("volume")?.toIntOrNull()
        if (volume == null || volume <= 0) throw Fail(BAD_INPUT, "The volume must be a whole number of lots")
        val direction = b.getString("direction")
        if (direction != "B" && direction != "S") throw Fail(BAD_INPUT, "direction is B or S")
        val profit = number(b, "stopProfit", false)
        val loss = number(b, "stopLoss", false)
        return placeOrder(acc, code, direction, volume, number(b, "price", false), if (profit > 0 || loss > 0) profit to loss else null)
    }

    private fun tryFill(acc: Account, o: JSONObject) {
        val code = o.getString("contractCode")
        val q = quotes.getValue(code)
        val buy = o.getString("direction") == "B"
        val limit = o.getDoubleValue("limit")
        val counter = if (buy) q.ask else q.bid
        if (limit > 0 && (if (buy) counter > limit else counter < limit)) return
        val volume = o.getIntValue("volume")
        val lots = lots(acc, null)
        val openOffset = if (o.getString("openOffset") == "2" && lots.filter { it.contractCode == code && it.direction != o.getString("direction") }
                .sumOf { it.volume } >= volume) "2" else "1"
        val profit = apply(lots, code, o.getString("direction"), openOffset, volume, counter)
        val perPoint = volume * multiplier(code) * (if (o.getString("direction") == "S") 1 else -1) // a close's profit per point
        val fill = JSONObject().fluentPut("userId", acc.userId).fluentPut("tradeId", nextId("T")).fluentPut("delegateId", o.getString("delegateId"))
            .fluentPut("contractCode", code).fluentPut("exchangeId", o.getString("exchangeId")).fluentPut("direction", o.getString("direction"))
            .fluentPut("directionName", o.getString("directionName")).fluentPut("openOffset", openOffset)
            .fluentPut("price", counter.toString()).fluentPut("volume", volume.toString())
            .fluentPut("fee", money(volume * product(code).getDoubleValue("feePerLot"))).fluentPut("closeProfit", money(profit))
            .fluentPut("openPrice", q.round(if (openOffset == "2") counter - profit / perPoint else counter).toString())
            .fluentPut("tradeDate", today().toString()).fluentPut("tradeTime", now()).fluentPut("bLast", false)
        acc.fills += fill
        o.fluentPut("state", 5).fluentPut("price", counter.toString()).fluentPut("openOffset", openOffset)
        push(acc.userId, "3000", o)
        push(acc.userId, "3001", fill)
        val sides = positions(acc, lots, today()).filter { it.getString("contractCode") == code }
        (listOf("B", "S") - sides.map { it.getString("direction") }.toSet()).forEach { d ->
            push(acc.userId, "3002", JSONObject().fluentPut("userId", acc.userId).fluentPut("contractCode", code).fluentPut("direction", d)
                .fluentPut("directionName", name(d)).fluentPut("volume", "0").fluentPut("bLast", false))
        }
        sides.forEach { push(acc.userId, "3002", it) }
        push(acc.userId, "2001", fundsPush(acc))
        newMessage(acc, JSONObject().fluentPut("messageTitle", "Order filled").fluentPut("messageContent",
            "${o.getString("directionName")} $volume $code at $counter"), true)
        val profitPrice = o.getDoubleValue("stopProfit")
        val lossPrice = o.getDoubleValue("stopLoss")
        if (openOffset == "1" && (profitPrice > 0 || lossPrice > 0)) {
            val id = nextId("P")
            val closing = if (o.getString("direction") == "B") "S" else "B"
            if (profitPrice > 0) acc.stopLegs += newLeg(acc, id, code, closing, volume).fluentPut("triggerProfitPrice", profitPrice)
            if (lossPrice > 0) acc.stopLegs += newLeg(acc, id, code, closing, volume).fluentPut("triggerLossPrice", lossPrice)
            acc.stopLegs.filter { it.getString("orderId") == id }.forEach { push(acc.userId, "3004", it) }
        }
    }

    // ---- the market moves ---------------------------------------------------------------------------------------------

    /** Moves every quote by a few ticks (kept within 3% of its base), pushes them, then fires what the prices reach. */
    @Synchronized fun tick() {
        for (q in quotes.values) {
            var step = random.nextInt(-2, 3)
            if (abs(q.lp + step * q.tick - q.preClose) > q.preClose * 0.03) step = -step
            q.steps += step
            pushQuote(q.json())
        }
        for (acc in accounts) checkTriggers(acc)
    }

    /** The market trades a contract at [price] (to its tick): its quote moves there and is pushed, as in [tick]. */
    @Synchronized fun trade(code: String, price: Double) {
        val q = quotes.getValue(code)
        q.steps = Math.round((price - q.preClose) / q.tick).toInt()
        pushQuote(q.json())
        for (acc in accounts) checkTriggers(acc)
    }

    private fun checkTriggers(acc: Account) {
        acc.orders.filter { it.getIntValue("state") == 1 }.forEach { tryFill(acc, it) }
        for (o in acc.conditionOrders.filter { it.getIntValue("state") == 0 }) {
            if (o.getIntValue("timeConditionType") == 0 && Instant.ofEpochMilli(o.getLongValue("createTime")).atZone(ZoneId.systemDefault()).toLocalDate() < today()) {
                o["state"] = 2
                push(acc.userId, "3003", o)
                continue
            }
            val lp = quotes.getValue(o.getString("contractCode")).lp
            val trigger = o.getString("triggerPrice").toDouble()
            if (if (o.getIntValue("triggerCondition") == 1) lp < trigger else lp > trigger) continue
            o["state"] = 1
            push(acc.userId, "3003", o)
            val stops = o.getDoubleValue("dealProfitTriggerPrice") to o.getDoubleValue("dealLossTriggerPrice")
            placeOrder(acc, o.getString("contractCode"), o.getString("direction"), o.getIntValue("volume"),
                if (o.getString("orderType") == "L") o.getDoubleValue("orderPrice") else 0.0, stops)
        }
        for (leg in acc.stopLegs.filter { it.getIntValue("state") == 0 }) {
            if (leg.getIntValue("state") != 0) continue // its pair fired earlier in this loop
            val code = leg.getString("contractCode")
            val lp = quotes.getValue(code).lp
            val long = leg.getString("direction") == "S"
            val profit = leg.getDoubleValue("triggerProfitPrice")
            var loss = leg.getDoubleValue("triggerLossPrice")
            val trail = leg.getDoubleValue("floatLoss")
            if (loss > 0 && trail > 0 && (if (long) lp - trail > loss else lp + trail < loss)) { // a trailing stop follows the price
                loss = if (long) lp - trail else lp + trail
                leg["triggerLossPrice"] = loss
                push(acc.userId, "3004", leg)
            }
            val hit = profit > 0 && (if (long) lp >= profit else lp <= profit) || loss > 0 && (if (long) lp <= loss else lp >= loss)
            if (!hit) continue
            acc.stopLegs.filter { it.getString("orderId") == leg.getString("orderId") && it.getIntValue("state") == 0 }.forEach {
                it["state"] = if (it === leg) 1 else 2
                push(acc.userId, "3004", it)
            }
            val held = lots(acc, null).filter { it.contractCode == code && it.direction != leg.getString("direction") }.sumOf { it.volume }
            val volume = min(held, leg.getIntValue("volume"))
            if (volume > 0) placeOrder(acc, code, leg.getString("direction"), volume, 0.0, null)
        }
    }
}
