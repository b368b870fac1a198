// Stand-in backend for the app's server_url (http://localhost:18080/), which can't be had.
// Plain Node.js, no packages:  node stubs/server.js [port] [latestVersion]   (18080 and 1 by default)
// It answers the paths and fields the app sends and reads, and works on what it is sent; orders live in memory only.
// Two parts are stand-ins for services that are NOT rebuilt here:
//  - sign-in (app/app_terminal_login!login.action): accepts any 11-digit phone number starting with 1
//    and any non-empty password, and answers a user id derived from the phone. Nothing is verified.
//  - payment (mealorderclient/meal_orderclient!pay): a page that always says the order is not paid;
//    nothing can mark an order paid.
// The shop side that marks an order used is not rebuilt either: an order that is not cancelled
// counts as used once its booking time is over.
'use strict';
var http = require('http');
var fs = require('fs');
var path = require('path');
var querystring = require('querystring');

var PORT = Number(process.argv[2] || 18080);
var LATEST_VERSION = Number(process.argv[3] || 1);
var BASE = 'http://localhost:' + PORT + '/';
var PNG = fs.readFileSync(path.join(__dirname, 'img.png'));
var ECID = '608181';
var STARTED = new Date();

function img(name) { return BASE + 'img/' + name + '.png'; }

// ---- data --------------------------------------------------------------------------------------
// shop: [id, name, address, tel, lat, lng, menu, opening hours, max people, has private rooms, comments]
var SHOPS = [
	['1', '湘味小厨', '北京市海淀区中关村大街27号', '010-62510001', 39.9836, 116.3162, 'xiang', ['11:00-14:00', '17:00-21:00'], 20, true, 23],
	['2', '川府人家', '北京市海淀区海淀大街8号', '010-62510002', 39.9822, 116.3087, 'xiang', ['10:00-14:00', '17:00-22:00'], 12, true, 6],
	['3', '粤港茶餐厅', '北京市海淀区知春路49号', '010-62510003', 39.9760, 116.3390, 'yue', ['07:00-14:00', '17:00-21:00'], 10, false, 4],
	['4', '老北京面馆', '北京市西城区西单北大街120号', '010-66010004', 39.9125, 116.3740, 'mian', ['10:00-21:00'], 8, false, 3],
	['5', '江南小馆', '北京市东城区王府井大街88号', '010-65120005', 39.9140, 116.4100, 'yue', ['11:00-14:00', '17:00-21:00'], 16, true, 2],
	['6', '西北风味', '北京市朝阳区建国路93号', '010-65810006', 39.9087, 116.4736, 'xibei', ['11:00-22:00'], 12, true, 5],
	['7', '东北饺子馆', '北京市朝阳区望京街10号', '010-64710007', 39.9966, 116.4705, 'mian', ['10:00-21:00'], 10, false, 1],
	['8', '海鲜大排档', '北京市朝阳区三里屯路19号', '010-64160008', 39.9365, 116.4550, 'yue', ['17:00-23:00'], 20, true, 0],
	['9', '云南过桥米线', '北京市海淀区成府路28号', '010-62750009', 39.9925, 116.3380, 'mian', ['10:00-21:00'], 6, false, 2],
	['10', '清真羊肉馆', '北京市西城区牛街5号', '010-63530010', 39.8850, 116.3650, 'xibei', ['10:00-14:00', '16:00-21:00'], 16, true, 4],
	['11', '素心斋', '北京市东城区雍和宫大街12号', '010-64040011', 39.9480, 116.4170, 'su', ['11:00-20:00'], 10, true, 3],
	['12', '铁板烧', '北京市丰台区丽泽路16号', '010-63340012', 39.8660, 116.3180, 'yue', ['17:00-22:00'], 8, false, 1],
	['13', '川香麻辣烫', '北京市海淀区学院路35号', '010-62320013', 39.9990, 116.3560, 'xiang', ['10:00-22:00'], 6, false, 2]
].map(function (s) {
	return { id: s[0], shopName: s[1], shopAddress: s[2], shopTel: s[3], lat: s[4], lng: s[5], menu: s[6],
		hours: s[7], maxPeople: s[8], rooms: s[9] ? { 0: '大厅', 1: '包房' } : { 0: '大厅' }, commentCount: s[10] };
});

// menu: [dishId, cateId (1 热菜 2 凉菜 3 主食 4 饮品), name, price]
var MENUS = {
	xiang: [[101, 1, '剁椒鱼头', 68], [102, 1, '小炒黄牛肉', 42], [103, 1, '麻婆豆腐', 22], [104, 2, '凉拌木耳', 16], [105, 3, '米饭', 2], [106, 4, '酸梅汤', 8]],
	yue: [[201, 1, '白切鸡', 58], [202, 1, '豉汁蒸排骨', 38], [203, 2, '卤水拼盘', 32], [204, 3, '虾饺', 26], [205, 3, '干炒牛河', 28], [206, 4, '港式奶茶', 12]],
	mian: [[301, 3, '炸酱面', 18], [302, 3, '猪肉白菜饺子', 24], [303, 3, '过桥米线', 28], [304, 2, '拍黄瓜', 12], [305, 4, '豆浆', 5]],
	xibei: [[401, 1, '手抓羊肉', 88], [402, 1, '大盘鸡', 68], [403, 3, '羊肉泡馍', 32], [404, 2, '凉拌沙葱', 18], [405, 4, '八宝茶', 10]],
	su: [[501, 1, '罗汉斋', 36], [502, 1, '素烧鹅', 28], [503, 2, '凉拌三丝', 14], [504, 3, '素菜包', 12], [505, 4, '菊花茶', 8]]
};

// known addresses for getAddressInfo: [lat, lng, district, street, street_number]
var ADDRESSES = [
	[39.9836, 116.3162, '海淀区', '中关村大街', '27号'],
	[39.9140, 116.4100, '东城区', '王府井大街', '88号'],
	[39.9125, 116.3740, '西城区', '西单北大街', '120号'],
	[39.9087, 116.4736, '朝阳区', '建国路', '93号'],
	[39.8660, 116.3180, '丰台区', '丽泽路', '16号']
];

var COMMENT_TEXTS = ['味道很好，分量足。', '服务热情，上菜快。', '环境不错，适合聚餐。', '价格实惠，还会再来。', '有点咸，其他都好。', '排队久了点，菜品新鲜。', '包房安静，朋友都满意。'];

// comments of a shop, newest first, made from the shop's comment count
function commentsOf(shop) {
	var list = [];
	for (var j = 0; j < shop.commentCount; j++) {
		var n = Number(shop.id) * 100 + j;
		var day = new Date(STARTED.getFullYear(), STARTED.getMonth(), STARTED.getDate() - 1 - j, 12 + j % 8, 0);
		var images = [];
		for (var k = 0; k < j % 3; k++) images.push({ url: img('comment_' + shop.id + '_' + j + '_' + k) });
		list.push({ userName: '13' + (7 + j % 3) + '****' + String(1000 + n).slice(-4), createdOn: formatTime(day),
			evaluateStar: 5 - (n % 3), evaluateDesc: COMMENT_TEXTS[n % COMMENT_TEXTS.length],
			portraitUrl: img('portrait_' + (n % 5)), images: images });
	}
	return list;
}

var orders = [];      // every order made since start, oldest first
var passwords = Object.create(null);   // userId -> password given at sign-in
var orderSeq = 0;

// ---- helpers -----------------------------------------------------------------------------------
function Bad(message) { this.message = message; }

// a sent value as a trimmed string
function val(p, name) {
	var v = Object.prototype.hasOwnProperty.call(p, name) ? p[name] : null;
	return v === null || v === undefined ? '' : String(v).trim();
}

function num(p, name, min, max, message) {
	var s = val(p, name), n = Number(s);
	if (s === '' || isNaN(n) || n < min || n > max) throw new Bad(message);
	return n;
}

function int(p, name, min, max, message) {
	var n = num(p, name, min, max, message);
	if (n !== Math.floor(n)) throw new Bad(message);
	return n;
}

function isPhone(s) { return /^1\d{10}$/.test(s); }

function pad(n) { return (n < 10 ? '0' : '') + n; }

function formatTime(d) {
	return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' ' + pad(d.getHours()) + ':' + pad(d.getMinutes());
}

function money(x) { return x.toFixed(2); }

function distanceKm(lat1, lng1, lat2, lng2) {
	var r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
	var h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
	return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
}

function pageOf(list, curPage, pageSize) {
	return { curPage: curPage, totalPage: Math.ceil(list.length / pageSize),
		dataList: list.slice((curPage - 1) * pageSize, curPage * pageSize) };
}

function paging(p, pageName) {
	return [int(p, pageName, 1, 100000, '页码不正确'), int(p, 'pageSize', 1, 100, '每页条数不正确')];
}

function shopOf(p) {
	var id = val(p, 'shopId');
	var shop = SHOPS.filter(function (s) { return s.id === id; })[0];
	if (!shop) throw new Bad('没有找到这家餐厅');
	return shop;
}

function userOf(p) {
	var userId = val(p, 'userId');
	if (!userId) throw new Bad('请先登录');
	return userId;
}

// the user id the sign-in stand-in gives a phone: the phone without its leading 1, as a number
function userIdOf(phone) { return String(Number(phone.slice(1))); }

// an order that is not cancelled counts as used once its booking time is over
function statusOf(o) {
	if (o.cancelled) return 3;
	var m = /^(\d{4})-(\d\d)-(\d\d) (\d\d):(\d\d)$/.exec(o.bespeakTime);
	return new Date(m[1], m[2] - 1, m[3], m[4], m[5]) < new Date() ? 2 : 1;
}

function orderView(o) {
	return { id: o.id, orderCode: o.orderCode, shopName: o.shopName, createdOn: o.createdOn, bespeakTime: o.bespeakTime,
		bespeakType: o.bespeakType, bespeakTypeName: o.bespeakType === 0 ? '订座' : '点菜',
		bespeakPersonCount: o.bespeakPersonCount, tableTypeName: o.tableTypeName, orderPrice: money(o.price),
		orderStatus: statusOf(o), payStatus: 0, payStatusName: o.bespeakType === 0 ? '—' : '未支付' };
}

function orderOf(p, idName) {
	var userId = userOf(p), id = val(p, idName);
	var o = orders.filter(function (x) { return x.id === id && x.userId === userId; })[0];
	if (!o) throw new Bad('订单不存在');
	return o;
}

// ---- module ecc: shops -------------------------------------------------------------------------
function listShop(p) {
	var lat = num(p, 'lat', -90, 90, '位置信息不正确'), lng = num(p, 'lng', -180, 180, '位置信息不正确');
	var pg = paging(p, 'curPage'), name = val(p, 'ShopName').toLowerCase();
	var list = SHOPS.filter(function (s) { return s.shopName.toLowerCase().indexOf(name) >= 0; }).map(function (s) {
		return { id: s.id, shopName: s.shopName, shopAddress: s.shopAddress, shopLogo: img('shop_' + s.id),
			distance: Math.round(distanceKm(lat, lng, s.lat, s.lng) * 100) / 100 };
	}).sort(function (a, b) { return a.distance - b.distance; });
	return { data: pageOf(list, pg[0], pg[1]) };
}

function getAddressInfo(p) {
	var lat = num(p, 'lat', -90, 90, '位置信息不正确'), lng = num(p, 'lng', -180, 180, '位置信息不正确');
	var near = ADDRESSES.slice().sort(function (a, b) {
		return distanceKm(lat, lng, a[0], a[1]) - distanceKm(lat, lng, b[0], b[1]);
	})[0];
	return { data: { result: { addressComponent: { district: near[2], street: near[3], street_number: near[4] } } } };
}

function getMealAdvertCompany(p) {
	if (val(p, 'ecid') !== ECID) throw new Bad('未知的企业编号');
	var size = int(p, 'pageSize', 1, 100, '每页条数不正确');
	var list = SHOPS.slice(0, Math.min(3, size)).map(function (s) {
		return { photoUrl: img('advert_' + s.id), linkUrl: BASE + 'shellc/news' };
	});
	return { data: { dataList: list } };
}

function detail(p) {
	var shop = shopOf(p), comments = commentsOf(shop), stars = 0;
	comments.forEach(function (c) { stars += c.evaluateStar; });
	return { data: { id: shop.id, shopName: shop.shopName, shopTel: shop.shopTel, shopAddress: shop.shopAddress,
		shopDesc: shop.shopName + '，营业时间' + shop.hours.join('、') + '，最多可预约' + shop.maxPeople + '人' +
			(shop.rooms[1] ? '，设有包房。' : '。'),
		businessTime: shop.hours.join(' '), starRate: comments.length ? (stars / comments.length).toFixed(1) : '0',
		banners: [1, 2, 3].map(function (k) { return { photoUrl: img('shop_' + shop.id + '_' + k), linkUrl: BASE + 'shellc/news' }; }) } };
}

function listComment(p) {
	var shop = shopOf(p), pg = paging(p, 'currentPage'), all = commentsOf(shop);
	return { data: { currentPage: pg[0], pageCount: Math.ceil(all.length / pg[1]), pageSize: pg[1], totalCount: all.length,
		items: all.slice((pg[0] - 1) * pg[1], pg[0] * pg[1]) } };
}

function dishesOf(shop) {
	return MENUS[shop.menu].map(function (d) {
		return { dishId: String(d[0]), cateId: String(d[1]), dishesName: d[2], price: d[3], attachUrl: img('dish_' + d[0]) };
	});
}

function listDishes(p) { return { data: { dataList: dishesOf(shopOf(p)) } }; }

function getInitOrderInfo(p) {
	var shop = shopOf(p);
	return { data: { yysjList: shop.hours, bzcList: ['不要辣', '少放盐', '靠窗座位', '有小孩同行'], yyrsCount: shop.maxPeople,
		yyrlxList: [{ 0: '先生', 1: '女士' }], czlxList: [shop.rooms] } };
}

// ---- module ecc: orders ------------------------------------------------------------------------
// the ContactBean fields checked against the shop, as an order not yet stored
function newOrder(p, bespeakType) {
	var userId = userOf(p), shop = shopOf(p), time = val(p, 'bespeakTime');
	var m = /^\d{4}-\d\d-\d\d (\d\d):00$/.exec(time);
	if (!m) throw new Bad('请选择预约时间');
	var open = shop.hours.some(function (h) {
		var r = h.split('-');
		return Number(m[1]) >= parseInt(r[0], 10) && Number(m[1]) <= parseInt(r[1], 10);
	});
	if (!open) throw new Bad('该时间不在营业时间内');
	// the app sends an empty count when the people picker was never used (always so for a dish order)
	var count = val(p, 'bespeakPersonCount') === '' ? '' : int(p, 'bespeakPersonCount', 1, shop.maxPeople, '请选择预约人数（1-' + shop.maxPeople + '人）');
	var contactType = val(p, 'contactType') || '0', tableType = val(p, 'tableType') || '0';
	if (!val(p, 'contactName')) throw new Bad('请输入联系人姓名');
	if (!isPhone(val(p, 'contactTel'))) throw new Bad('请输入正确的手机号码');
	if (contactType !== '0' && contactType !== '1') throw new Bad('称呼不正确');
	if (!Object.prototype.hasOwnProperty.call(shop.rooms, tableType)) throw new Bad('该餐厅没有这种餐桌');
	return { userId: userId, shopId: shop.id, shopName: shop.shopName, bespeakTime: time, bespeakType: bespeakType, bespeakPersonCount: String(count),
		tableTypeName: shop.rooms[tableType], contactName: val(p, 'contactName'), contactTel: val(p, 'contactTel'),
		contactType: contactType, orderRemark: val(p, 'orderRemark'), lines: [], price: 0,
		cancelled: false };
}

// gives the order its id, order code and creation time, and keeps it
function store(o) {
	var now = new Date(), seq = ++orderSeq;
	o.id = String(seq);
	o.orderCode = String(now.getFullYear()) + pad(now.getMonth() + 1) + pad(now.getDate()) + String(100000 + seq).slice(1);
	o.createdOn = formatTime(now);
	orders.push(o);
	return o;
}

function saveOrderSeat(p) {
	var o = store(newOrder(p, 0));
	return { message: '预约成功，订单号' + o.orderCode };
}

function saveOrderSeatMeal(p) {
	var o = newOrder(p, 1), shop = shopOf(p);
	function split(name) { return val(p, name) === '' ? [] : val(p, name).split(','); }
	var ids = split('dishesIds'), cates = split('cateIds'), counts = split('dishesCounts');
	if (ids.length === 0) throw new Bad('请先选择菜品');
	if (cates.length !== ids.length || counts.length !== ids.length) throw new Bad('菜品信息不完整');
	var menu = dishesOf(shop), lines = ids.map(function (id, i) {
		var dish = menu.filter(function (d) { return d.dishId === id.trim() && d.cateId === cates[i].trim(); })[0];
		var count = Number(counts[i]);
		if (!dish) throw new Bad('该餐厅没有这道菜');
		if (!(count >= 1 && count <= 99 && count === Math.floor(count))) throw new Bad('菜品数量不正确');
		return { dishesName: dish.dishesName, price: dish.price, dishesCount: count };
	});
	o.lines = lines;
	lines.forEach(function (l) { o.price += l.price * l.dishesCount; });
	store(o);
	return { message: '下单成功，请支付', data: { orderCode: o.orderCode } };
}

function listOrder(p) {
	var userId = userOf(p), status = int(p, 'orderStatus', 1, 3, '订单状态不正确'), pg = paging(p, 'curPage');
	var list = orders.filter(function (o) { return o.userId === userId && statusOf(o) === status; }).reverse();
	return { data: pageOf(list.map(orderView), pg[0], pg[1]) };
}

function getOrder(p) { return { data: orderView(orderOf(p, 'id')) }; }

function listOrderDetail(p) {
	var o = orderOf(p, 'orderId'), pg = paging(p, 'curPage');
	return { data: pageOf(o.lines.map(function (l) {
		return { dishesName: l.dishesName, dishesPrice: money(l.price), dishesCount: l.dishesCount };
	}), pg[0], pg[1]) };
}

function cancelOrder(p) {
	var o = orderOf(p, 'id');
	if (o.bespeakType !== 0 || statusOf(o) !== 1) throw new Bad('只能取消未使用的订座订单');
	o.cancelled = true;
	return { message: '订单已取消' };
}

// payment stand-in: says the order is not paid, and nothing here can pay it
function payPage(p) {
	var code = val(p, 'orderCode');
	if (!code) throw new Bad('缺少订单号');
	var o = orders.filter(function (x) { return x.orderCode === code; })[0];
	if (!o) throw new Bad('订单不存在：' + code);
	return page('订单支付', '<p>订单号：' + o.orderCode + '</p><p>' + o.shopName + '，金额 ¥' + money(o.price) + '</p>' +
		'<p>支付状态：' + (o.bespeakType === 0 ? '订座订单无需支付' : '未支付') + '</p>' +
		'<p>支付服务尚未接入（替身页面），无法完成支付，请返回。</p>');
}

// ---- shell and personal centre -----------------------------------------------------------------
function getContent(p) {
	if (val(p, 'ecid') !== ECID) throw new Bad('未知的企业编号，无法获取封面');
	var phone = val(p, 'msisdn');
	var greeting = isPhone(phone) ? '欢迎回来，' + phone.slice(0, 3) + '****' + phone.slice(7) : '欢迎使用订餐服务';
	return { info: [
		{ title: greeting, summary: '附近' + SHOPS.length + '家餐厅，在线订座、点菜', content: '选择餐厅，预约时间和人数，即可订座或提前点菜。', pictureUrl: img('cover_1'), linkUrl: '' },
		{ title: '今日推荐', summary: SHOPS[0].shopName + '：' + MENUS[SHOPS[0].menu][0][2], content: SHOPS[0].shopName + '，' + SHOPS[0].shopAddress + '。', pictureUrl: img('cover_2'), linkUrl: '' },
		{ title: '资讯', summary: '餐厅动态与版本消息', content: '', pictureUrl: img('cover_3'), linkUrl: BASE + 'shellc/news' }
	] };
}

function checkVersion(p) {
	var version = int(p, 'version', 0, 1e9, '版本号不正确'), newer = version < LATEST_VERSION;
	return { enable: String(newer), verurl: newer ? BASE + 'shellc/news' : '',
		remark: newer ? '最新版本：' + LATEST_VERSION : '已是最新版本' };
}

function login(p) {
	var phone = val(p, 'msisdn'), password = val(p, 'password');
	if (!isPhone(phone)) throw new Bad('请输入正确的手机号码');
	if (!password) throw new Bad('请输入密码');
	passwords[userIdOf(phone)] = password;
	return { success: true, message: '登录成功', bean: { userId: userIdOf(phone), msisdn: phone } };
}

// the user named by userId, and by msisdn too when it is sent
function centreUser(p) {
	var userId = userOf(p), phone = val(p, 'msisdn');
	if (phone && (!isPhone(phone) || userIdOf(phone) !== userId)) throw new Bad('用户信息不匹配');
	return userId;
}

function getUserInfo(p) { return { success: true, bean: { icon: img('user_' + centreUser(p)) } }; }

function hasPwd(p) { return { success: true, status: passwords[centreUser(p)] ? 0 : 1 }; }

function esc(s) { return String(s).replace(/[&<>"]/g, function (c) { return '&#' + c.charCodeAt(0) + ';'; }); }

function page(title, body) {
	return '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">' +
		'<title>' + title + '</title></head><body><h2>' + title + '</h2>' + body + '</body></html>';
}

function newsPage() {
	return page('资讯', '<p>当前最新版本：' + LATEST_VERSION + '</p><p>已入驻餐厅 ' + SHOPS.length + ' 家：</p><ul>' +
		SHOPS.map(function (s) { return '<li>' + s.shopName + ' — ' + s.shopAddress + '</li>'; }).join('') + '</ul>');
}

// ---- routes and dispatch -----------------------------------------------------------------------
// group decides the shape of an answer: ecc {result,message,data}; shell 400 {notice} when wrong;
// centre {success:false,message} when wrong; page HTML
var ROUTES = {
	'mealshopclient/meal_shopclient!listShop': ['ecc', listShop],
	'mealshopclient/meal_shopclient!getAddressInfo': ['ecc', getAddressInfo],
	'mealshopclient/meal_shopclient!getMealAdvertCompany': ['ecc', getMealAdvertCompany],
	'mealshopclient/meal_shopclient!detail': ['ecc', detail],
	'mealshopclient/meal_shopclient!listComment': ['ecc', listComment],
	'mealshopclient/meal_shopclient!listDishes': ['ecc', listDishes],
	'mealorderclient/meal_orderclient!getInitOrderInfo': ['ecc', getInitOrderInfo],
	'mealorderclient/meal_orderclient!saveOrderSeat': ['ecc', saveOrderSeat],
	'mealorderclient/meal_orderclient!saveOrderSeatMeal': ['ecc', saveOrderSeatMeal],
	'mealorderclient/meal_orderclient!listOrder': ['ecc', listOrder],
	'mealorderclient/meal_orderclient!getOrder': ['ecc', getOrder],
	'mealorderclient/meal_orderclient!listOrderDetail': ['ecc', listOrderDetail],
	'mealorderclient/meal_orderclient!cancelOrder': ['ecc', cancelOrder],
	'mealorderclient/meal_orderclient!pay': ['page', payPage],
	'shellc/getcontent': ['shell', getContent],
	'more/checkversion': ['shell', checkVersion],
	'app/app_terminal_user!getUserInfo.action': ['centre', getUserInfo],
	'app/app_terminal_login!hasPwd.action': ['centre', hasPwd],
	'app/app_terminal_login!login.action': ['centre', login],
	'shellc/news': ['page', newsPage]
};

function parseBody(text, type) {
	if (text.trim() === '') return {};
	if (/json/i.test(type || '') || text.trim().charAt(0) === '{') {
		var o = JSON.parse(text);
		if (o === null || typeof o !== 'object' || Array.isArray(o)) throw new Error('not an object');
		return o;
	}
	return querystring.parse(text);
}

function send(res, status, type, body) {
	res.writeHead(status, { 'Content-Type': type === 'image/png' ? type : type + '; charset=utf-8' });
	res.end(body);
}

function answer(res, group, status, out) {
	if (group === 'page') send(res, status, 'text/html', out);
	else send(res, status, 'application/json', JSON.stringify(out));
}

function handle(req, res, text) {
	var q = req.url.indexOf('?'), route, name = q < 0 ? req.url : req.url.slice(0, q);
	try { name = decodeURIComponent(name); } catch (e) { /* left as sent */ }
	name = name.replace(/^\/+/, '');
	if (/^img\/[\w-]+\.png$/.test(name)) return send(res, 200, 'image/png', PNG);
	if (!(route = ROUTES[name])) return send(res, 404, 'application/json', JSON.stringify({ result: false, message: '没有这个接口', notice: '没有这个接口' }));
	var group = route[0], p;
	try {
		p = parseBody(text, req.headers['content-type']);
		var query = querystring.parse(q < 0 ? '' : req.url.slice(q + 1));
		Object.keys(query).forEach(function (k) { if (!(k in p)) p[k] = query[k]; });
	} catch (e) {
		p = new Bad('请求内容格式不正确');
	}
	try {
		if (p instanceof Bad) throw p;
		var out = route[1](p);
		if (group === 'ecc') out = { result: true, message: out.message || '成功', data: out.data === undefined ? null : out.data };
		answer(res, group, 200, out);
	} catch (e) {
		if (!(e instanceof Bad)) { console.error(e); e = new Bad('服务器内部错误'); }
		if (group === 'ecc') answer(res, group, 200, { result: false, message: e.message });
		else if (group === 'centre') answer(res, group, 200, { success: false, message: e.message });
		else if (group === 'shell') answer(res, group, 400, { notice: e.message });
		else answer(res, group, 400, page('出错了', '<p>' + esc(e.message) + '</p>'));
	}
}

var server = http.createServer(function (req, res) {
	var chunks = [];
	req.on('data', function (c) { chunks.push(c); });
	req.on('end', function () { handle(req, res, Buffer.concat(chunks).toString('utf8')); });
});
server.listen(PORT, '127.0.0.1', function () {
	console.log('stub server on ' + BASE + ' (127.0.0.1 only), latest version ' + LATEST_VERSION);
});
