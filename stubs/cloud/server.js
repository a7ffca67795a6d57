// Stands in for the camera cloud service the app calls (accounts, cameras, sharing, firmware, app updates) under all its host names.
'use strict';
/*
 * One HTTPS server on 127.0.0.1 (port: env CLOUD_PORT, default 443) that answers by path whatever the
 * Host. Certificate and key: env CLOUD_CERT_DIR (server.crt, server.key, made by cert.sh). All state is
 * in memory; every answer is computed from that state and the request. Node 20, no packages.
 *
 * App side (what the app calls)
 *   POST JSON, reply {"_status":{"_code":<int>,"_message":"<text>"},"_data":...}, HTTP status always 200
 *   (Volley turns any other status into an error). Calls carrying uid+token are refused with _code 401 when
 *   the pair does not match a live login. uid is accepted as a number or a numeric string.
 *   /user/login /user/check_username /user/register /user/request_email_code /user/email_code_verify
 *   /user/reset_pwd /user/update_pwd /v1/user/logout
 *   /family/get_list /family/change_name /family/unbind /family/get_group_list /family/invite_join
 *   /family/member_delete /family/exist /feedback/add /public/check_version (reply key "data", not "_data")
 *   /v1/device/setdevicetoken /v1/device/seterroranalysis
 *   /device/checkupdate (top-level "new_version") /v1/device/getvediolist
 *   GET /download/<file>  the apk bytes of the newest build set with /stub/build
 *   GET /?action=requre_sms_code|validate_code|reset_pwd|register&time=..&api_token=..&...
 *       reply {"error":<int>,"info":{"message":"..."}}, 0 = success; api_token must be
 *       md5(time + the app's secret "YOUR_API_SECRET").
 *
 * Operator / camera side (never called by the app). POST JSON in, JSON out: {"ok":true,...} or
 * {"ok":false,"error":"..."} with HTTP 400. A user is named by "user" (the e-mail / username) or "uid";
 * a camera by "did" or "p2p_uid".
 *   /stub/reset     {}                                   -> {ok}  forget everything (ids restart: uid 1, did 101)
 *   /stub/user      {username, password}                 -> {ok, uid}  create an account directly
 *   /stub/bind      {user|uid, p2p_uid, version? ("a|b|<fw>", default "1|1|0.38"), name?}
 *                                                        -> {ok, result:200, did, created}
 *                   What a paired camera does when it joins Wi-Fi: a new camera is created for that owner
 *                   (or an own one updated) and the user's family/exist answers 200 once. When that p2p uid
 *                   belongs to another user nothing changes and family/exist answers 1001 once
 *                   ({ok, result:1001, did}).
 *   /stub/recording {did|p2p_uid, start_time (epoch s), event_type? 0 record / 1 alarm}
 *                                                        -> {ok, count}
 *   /stub/firmware  {did|p2p_uid, pending 1|0, version? (applied when the flag clears),
 *                   clear_after_polls? (the flag clears by itself after that many checkupdate answers of 1)}
 *                                                        -> {ok, pending, version}
 *   /stub/build     {package, versionCode, apk_base64}     -> {ok, path:"/download/<file>"}  newest app build
 *   /stub/outbox    {to?}                                -> {ok, mails:[{id,to,kind,code?,type?,did?,from?,time}],
 *                   last_code}  kind: email_code, sms_code, invite; last_code = newest code mailed to "to"
 *   /stub/state     {}                                   -> {ok, users, cameras, feedback, device_tokens,
 *                   error_reports, builds}  (passwords and tokens included: it is a test double)
 */

const https = require('https');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const PORT = parseInt(process.env.CLOUD_PORT || '443', 10);
const CERT_DIR = process.env.CLOUD_CERT_DIR || path.join(__dirname, '..', '..', 'target', 'cloud');
const API_SECRET = 'YOUR_API_SECRET';

// ---------------------------------------------------------------- state
let S;
function reset() {
  S = {
    nextUid: 1,
    nextDid: 101,
    nextMail: 1,
    users: [],        // {uid, username, password, tokens:[], pairing:[{code, did}], created}
    cameras: [],      // {did, name, owner, p2p_uid, password, version, members:[{email,nickname,status,is_admin}],
                      //  recordings:[{start_time,event_type}], fw:{pending, version, clear_after}}
    codes: {},        // lower-cased address -> last code mailed
    validated: {},    // lower-cased address -> code that passed validate_code / email_code_verify
    outbox: [],
    feedback: [],
    deviceTokens: [],
    errorReports: [],
    builds: {},       // package -> {package, versionCode, file, bytes}
  };
}
reset();

const lc = (s) => String(s == null ? '' : s).trim().toLowerCase();
const now = () => Math.floor(Date.now() / 1000);
const isEmpty = (v) => v == null || String(v).trim() === '';
const toInt = (v) => (v == null || String(v).trim() === '' || isNaN(Number(v)) ? NaN : Number(v));

function userByName(name) { return S.users.find((u) => lc(u.username) === lc(name)); }
function userByUid(uid) { const n = toInt(uid); return S.users.find((u) => u.uid === n); }
function cameraBy(ref) {
  if (isEmpty(ref)) return undefined;
  const s = String(ref).trim();
  return S.cameras.find((c) => String(c.did) === s) || S.cameras.find((c) => c.p2p_uid === s);
}
function memberOf(cam, email) { return cam.members.find((m) => lc(m.email) === lc(email)); }
function newToken() { return crypto.randomBytes(16).toString('hex'); }
function newCode() { return String(crypto.randomInt(0, 1000000)).padStart(6, '0'); }
function mail(entry) {
  const m = Object.assign({ id: S.nextMail++, time: now() }, entry);
  S.outbox.push(m);
  return m;
}
function mailCode(to, kind, type) {
  const code = newCode();
  S.codes[lc(to)] = code;
  delete S.validated[lc(to)];
  mail({ to: String(to), kind, code, type: type == null ? undefined : String(type) });
  return code;
}
// The user's standing toward a camera: 'admin', 'member' (any invitation status) or null.
function roleOf(user, cam) {
  if (cam.owner === user.uid) return 'admin';
  return memberOf(cam, user.username) ? 'member' : null;
}

// ---------------------------------------------------------------- replies
class Reply { constructor(code, message, extra) { this.code = code; this.message = message; this.extra = extra || {}; } }
const ok = (message, extra) => new Reply(200, message, extra);
const fail = (code, message) => new Reply(code, message);

function need(body, ...fields) {
  for (const f of fields) if (isEmpty(body[f])) throw fail(400, 'Missing field: ' + f);
}
// uid + token must name a live login.
function auth(body) {
  need(body, 'uid', 'token');
  const u = userByUid(body.uid);
  if (!u || !u.tokens.includes(String(body.token))) throw fail(401, 'Your login has expired, please log in again');
  return u;
}
function cameraFor(user, ref, adminOnly) {
  const cam = cameraBy(ref);
  const role = cam && roleOf(user, cam);
  if (!cam || !role) throw fail(404, 'No such camera');
  if (adminOnly && role !== 'admin') throw fail(403, 'Only the administrator of this camera can do this');
  return { cam, role };
}
function cameraRow(cam, user) {
  return {
    did: cam.did,
    name: cam.name,
    uid: cam.owner,
    is_admin: cam.owner === user.uid ? 1 : 0,
    password: cam.password,
    version: cam.version,
    tutk_info: { p2p_uid: cam.p2p_uid },
  };
}
function memberRow(m, caller) {
  return {
    doc_id: m.nickname || m.email,
    value: { phone: m.email, extra: { status: m.status, is_admin: m.is_admin, is_you: lc(m.email) === lc(caller.username) ? 1 : 0 } },
  };
}

// ---------------------------------------------------------------- app calls (JSON)
const api = {
  '/user/login'(b) {
    need(b, 'username', 'password');
    const u = userByName(b.username);
    if (!u) return fail(3202, 'This account does not exist');
    if (u.password !== String(b.password)) return fail(3203, 'Wrong password');
    const token = newToken();
    u.tokens.push(token);
    return ok('Login successful', { _data: { uid: u.uid, username: u.username, global_sesison: { token } } });
  },
  '/user/check_username'(b) {
    need(b, 'username');
    return userByName(b.username) ? fail(3201, 'This e-mail address is already registered')
      : fail(3211, 'This e-mail address is free');
  },
  '/user/register'(b) {
    need(b, 'username', 'password');
    if (userByName(b.username)) return fail(3201, 'This e-mail address is already registered');
    const u = addUser(String(b.username).trim(), String(b.password), b.clientId);
    return ok('Registration successful', { _data: { uid: u.uid } });
  },
  '/user/request_email_code'(b) {
    need(b, 'username');
    mailCode(b.username, 'email_code', b.type);
    return ok('A verification code has been sent to ' + String(b.username).trim());
  },
  '/user/email_code_verify'(b) {
    need(b, 'username', 'emailCode');
    const code = S.codes[lc(b.username)];
    if (!code || code !== String(b.emailCode).trim()) return fail(3301, 'Wrong verification code');
    S.validated[lc(b.username)] = code;
    return ok('Verification code accepted');
  },
  '/user/reset_pwd'(b) {
    need(b, 'username', 'newPassword', 'smsCode');
    const u = userByName(b.username);
    if (!u) return fail(3202, 'This account does not exist');
    const code = S.codes[lc(b.username)];
    if (!code || code !== String(b.smsCode).trim()) return fail(3301, 'Wrong verification code');
    u.password = String(b.newPassword);
    return ok('Your password has been reset');
  },
  '/user/update_pwd'(b) {
    need(b, 'uid', 'oldPassword', 'newPassword');
    const u = userByUid(b.uid);
    if (!u) return fail(3202, 'This account does not exist');
    if (u.password !== String(b.oldPassword)) return fail(3204, 'The old password is wrong');
    u.password = String(b.newPassword);
    return ok('Password changed');
  },
  '/v1/user/logout'(b) {
    const u = auth(b);
    u.tokens = u.tokens.filter((t) => t !== String(b.token));
    return ok('Logged out');
  },

  '/family/get_list'(b) {
    const u = auth(b);
    const rows = [];
    for (const cam of S.cameras) {
      if (cam.owner === u.uid) { rows.push(cameraRow(cam, u)); continue; }
      const m = memberOf(cam, u.username);
      if (m) { m.status = 1; rows.push(cameraRow(cam, u)); } // loading the list accepts an invitation
    }
    // no camera: an empty _data, which is what the app's list and notification screens test for
    return ok('OK', { _data: rows.length ? rows : '' });
  },
  '/family/change_name'(b) {
    const u = auth(b);
    need(b, 'familyUid', 'name');
    const { cam } = cameraFor(u, b.familyUid, true);
    cam.name = String(b.name).trim();
    return ok('Name changed', { _data: { did: cam.did, name: cam.name } });
  },
  '/family/unbind'(b) {
    const u = auth(b);
    need(b, 'familyUid');
    const { cam } = cameraFor(u, b.familyUid, true);
    S.cameras = S.cameras.filter((c) => c !== cam);
    return ok('The camera has been removed');
  },
  '/family/get_group_list'(b) {
    const u = auth(b);
    need(b, 'familyUid');
    const { cam, role } = cameraFor(u, b.familyUid, false);
    const rows = [];
    // The admin sees the people the camera is shared with; a member also sees the admin (the app shows
    // "(admin)" there and counts one more place for members).
    if (role !== 'admin') {
      const owner = userByUid(cam.owner);
      if (owner) rows.push(memberRow({ email: owner.username, status: 1, is_admin: 1 }, u));
    }
    for (const m of cam.members) rows.push(memberRow(m, u));
    return ok('OK', { _data: { isYou: role === 'admin' ? 1 : 0, name: cam.name, rows } });
  },
  '/family/invite_join'(b) {
    const u = auth(b);
    need(b, 'phone', 'familyUid');
    const { cam } = cameraFor(u, b.familyUid, true);
    const to = String(b.phone).trim();
    let m = memberOf(cam, to);
    const again = !!m;
    if (!m) {
      m = { email: to, nickname: isEmpty(b.nickname) ? undefined : String(b.nickname), status: 0, is_admin: 0 };
      cam.members.push(m);
    }
    mail({ to, kind: 'invite', did: cam.did, from: u.username, name: cam.name });
    return ok(again ? 'The invitation has been sent again' : 'The invitation has been sent',
      { _data: { phone: m.email, status: m.status } });
  },
  '/family/member_delete'(b) {
    const u = auth(b);
    need(b, 'phone', 'familyUid');
    const { cam, role } = cameraFor(u, b.familyUid, false);
    const who = String(b.phone).trim();
    if (role !== 'admin' && lc(who) !== lc(u.username)) return fail(403, 'Only the administrator of this camera can do this');
    const m = memberOf(cam, who);
    if (!m) return fail(3503, who + ' is not a member of this camera');
    cam.members = cam.members.filter((x) => x !== m);
    return ok(role === 'admin' ? 'The member has been removed' : 'You have left this camera');
  },
  '/family/exist'(b) {
    const u = auth(b);
    const ev = u.pairing.shift();
    if (!ev) return fail(1002, 'No camera has joined yet');
    if (ev.code === 1001) return fail(1001, 'This camera is already bound to another account');
    const cam = cameraBy(ev.did);
    return ok('The camera has joined', { _data: cam ? cameraRow(cam, u) : { did: ev.did } });
  },
  '/feedback/add'(b) {
    const u = auth(b);
    need(b, 'content');
    S.feedback.push({ uid: u.uid, name: b.name == null ? '' : String(b.name), content: String(b.content), time: now() });
    return ok('Thank you for your feedback');
  },
  '/public/check_version'(b, req) {
    need(b, 'package_name');
    const build = S.builds[String(b.package_name)];
    const have = toInt(b.version);
    if (!build || !(build.versionCode > (isNaN(have) ? 0 : have))) return fail(3401, 'You already have the latest version');
    return ok('A new version is available', {
      data: { download: 'https://' + req.headers.host + '/download/' + build.file },
    });
  },
  '/v1/device/setdevicetoken'(b) {
    const u = auth(b);
    need(b, 'deviceToken');
    S.deviceTokens = S.deviceTokens.filter((d) => d.deviceToken !== String(b.deviceToken));
    S.deviceTokens.push({ uid: u.uid, deviceToken: String(b.deviceToken), clientType: b.clientType == null ? '' : String(b.clientType), time: now() });
    return ok('Device token saved');
  },
  '/v1/device/seterroranalysis'(b) {
    const u = auth(b);
    S.errorReports.push({ uid: u.uid, data: b.data == null ? null : b.data, time: now() });
    return ok('Report saved');
  },
  '/device/checkupdate'(b) {
    const u = auth(b);
    need(b, 'did');
    const { cam } = cameraFor(u, b.did, false);
    const fw = cam.fw;
    const pending = fw.pending ? 1 : 0;
    const version = cam.version;
    if (pending && fw.clear_after != null && --fw.clear_after <= 0) clearFirmware(cam); // the update finishes
    return ok('OK', { new_version: pending, _data: { did: cam.did, new_version: pending, version } });
  },
  '/v1/device/getvediolist'(b) {
    const u = auth(b);
    need(b, 'did');
    const { cam } = cameraFor(u, b.did, false);
    const list = cam.recordings.slice().sort((x, y) => x.start_time - y.start_time)
      .map((r) => ({ start_time: r.start_time, event_type: r.event_type }));
    return ok('OK', { _data: list });
  },
};

function addUser(username, password, clientId) {
  const u = { uid: S.nextUid++, username, password, tokens: [], pairing: [], clientId, created: now() };
  S.users.push(u);
  return u;
}
function clearFirmware(cam) {
  if (cam.fw.version) cam.version = cam.fw.version;
  cam.fw = { pending: 0, version: null, clear_after: null };
}

// ---------------------------------------------------------------- old GET calls (?action=...)
function legacy(q) {
  const res = (error, message) => ({ error, info: { message } });
  const time = q.get('time');
  const token = q.get('api_token');
  const want = crypto.createHash('md5').update(String(time) + API_SECRET).digest('hex');
  if (isEmpty(time) || lc(token) !== want) return res(2, 'Bad api_token');
  const action = q.get('action');
  const v = (k) => String(q.get(k) == null ? '' : q.get(k)).trim();
  switch (action) {
    case 'requre_sms_code': {
      if (!v('phone')) return res(1, 'Missing phone');
      mailCode(v('phone'), 'sms_code', 'register');
      return res(0, 'The verification code has been sent');
    }
    case 'validate_code': {
      const code = S.codes[lc(v('phone'))];
      if (!code || code !== v('code')) return res(1, 'Wrong verification code');
      S.validated[lc(v('phone'))] = code;
      return res(0, 'Verification code accepted');
    }
    case 'reset_pwd': {
      const u = userByName(v('username'));
      if (!u) return res(1, 'This account does not exist');
      const code = S.codes[lc(v('username'))];
      if (!code || S.validated[lc(v('username'))] !== code) return res(1, 'Verify the code first');
      if (!v('new_password')) return res(1, 'Missing new_password');
      u.password = v('new_password');
      return res(0, 'Password modified');
    }
    case 'register': {
      if (!v('mobile') || !v('password')) return res(1, 'Missing mobile or password');
      const code = S.codes[lc(v('mobile'))];
      if (!code || code !== v('sms_code')) return res(1, 'Wrong verification code');
      if (userByName(v('mobile'))) return res(1, 'This number is already registered');
      addUser(v('mobile'), v('password'), null);
      return res(0, 'Registration successful');
    }
    default:
      return res(1, 'Unknown action: ' + action);
  }
}

// ---------------------------------------------------------------- operator / camera side (/stub/...)
class StubError extends Error {}
function stubUser(b) {
  const u = !isEmpty(b.uid) ? userByUid(b.uid) : userByName(b.user != null ? b.user : b.username);
  if (!u) throw new StubError('no such user: ' + (b.uid != null ? b.uid : (b.user != null ? b.user : b.username)));
  return u;
}
function stubCamera(b) {
  const cam = cameraBy(!isEmpty(b.did) ? b.did : b.p2p_uid);
  if (!cam) throw new StubError('no such camera: ' + (b.did != null ? b.did : b.p2p_uid));
  return cam;
}
const stub = {
  '/stub/reset'() { reset(); return {}; },
  '/stub/user'(b) {
    if (isEmpty(b.username) || isEmpty(b.password)) throw new StubError('username and password needed');
    if (userByName(b.username)) throw new StubError('already registered: ' + b.username);
    return { uid: addUser(String(b.username).trim(), String(b.password), null).uid };
  },
  '/stub/bind'(b) {
    const u = stubUser(b);
    if (isEmpty(b.p2p_uid)) throw new StubError('p2p_uid needed');
    const p2p = String(b.p2p_uid).trim();
    let cam = S.cameras.find((c) => c.p2p_uid === p2p);
    if (cam && cam.owner !== u.uid) {
      u.pairing.push({ code: 1001, did: cam.did });
      return { result: 1001, did: cam.did };
    }
    const created = !cam;
    if (!cam) {
      cam = { did: S.nextDid++, name: '', owner: u.uid, p2p_uid: p2p, password: '888888', version: '1|1|0.38',
        members: [], recordings: [], fw: { pending: 0, version: null, clear_after: null } };
      S.cameras.push(cam);
    }
    if (!isEmpty(b.version)) cam.version = String(b.version);
    if (!isEmpty(b.name)) cam.name = String(b.name);
    else if (!cam.name) cam.name = 'Camera ' + cam.did;
    u.pairing.push({ code: 200, did: cam.did });
    return { result: 200, did: cam.did, created };
  },
  '/stub/recording'(b) {
    const cam = stubCamera(b);
    const t = toInt(b.start_time);
    if (isNaN(t)) throw new StubError('start_time (epoch seconds) needed');
    const e = isEmpty(b.event_type) ? 0 : toInt(b.event_type);
    if (e !== 0 && e !== 1) throw new StubError('event_type is 0 or 1');
    cam.recordings.push({ start_time: Math.floor(t), event_type: e });
    return { count: cam.recordings.length };
  },
  '/stub/firmware'(b) {
    const cam = stubCamera(b);
    const pending = toInt(b.pending) ? 1 : 0;
    if (!pending) { clearFirmware(cam); if (!isEmpty(b.version)) cam.version = String(b.version); }
    else {
      const n = toInt(b.clear_after_polls);
      cam.fw = { pending: 1, version: isEmpty(b.version) ? null : String(b.version), clear_after: isNaN(n) ? null : n };
    }
    return { pending: cam.fw.pending, version: cam.version };
  },
  '/stub/build'(b) {
    if (isEmpty(b.package)) throw new StubError('package needed');
    const vc = toInt(b.versionCode);
    if (isNaN(vc)) throw new StubError('versionCode needed');
    if (isEmpty(b.apk_base64)) throw new StubError('apk_base64 needed');
    const bytes = Buffer.from(String(b.apk_base64), 'base64');
    const file = String(b.package) + '-' + vc + '.apk';
    S.builds[String(b.package)] = { package: String(b.package), versionCode: vc, file, bytes };
    return { path: '/download/' + file, size: bytes.length };
  },
  '/stub/outbox'(b) {
    const mails = isEmpty(b.to) ? S.outbox : S.outbox.filter((m) => lc(m.to) === lc(b.to));
    const last = isEmpty(b.to) ? undefined : S.codes[lc(b.to)];
    return { mails, last_code: last == null ? null : last };
  },
  '/stub/state'() {
    return {
      users: S.users, cameras: S.cameras, feedback: S.feedback, device_tokens: S.deviceTokens,
      error_reports: S.errorReports,
      builds: Object.values(S.builds).map((x) => ({ package: x.package, versionCode: x.versionCode, file: x.file, size: x.bytes.length })),
    };
  },
};

// ---------------------------------------------------------------- HTTP
function parseBody(raw) {
  const text = raw.toString('utf8');
  if (!text.trim()) return {};
  const v = JSON.parse(text);
  if (v === null || typeof v !== 'object' || Array.isArray(v)) throw new SyntaxError('body is not a JSON object');
  return v;
}
function send(res, status, obj, type) {
  const body = Buffer.isBuffer(obj) ? obj : Buffer.from(JSON.stringify(obj), 'utf8');
  res.writeHead(status, { 'Content-Type': type || 'application/json; charset=utf-8', 'Content-Length': body.length });
  res.end(body);
}
function envelope(r) {
  return Object.assign({ _status: { _code: r.code, _message: r.message } }, r.extra);
}

function handle(req, res, raw) {
  const url = new URL(req.url, 'https://' + (req.headers.host || 'localhost'));
  const p = url.pathname.replace(/\/+$/, '') || '/';

  if (p === '/' && url.searchParams.has('action')) return send(res, 200, legacy(url.searchParams));

  if (p.startsWith('/download/')) {
    const file = decodeURIComponent(p.slice('/download/'.length));
    const build = Object.values(S.builds).find((x) => x.file === file);
    if (!build) return send(res, 404, { error: 'no such file: ' + file });
    return send(res, 200, build.bytes, 'application/vnd.android.package-archive');
  }

  let body;
  try {
    body = parseBody(raw);
  } catch (e) {
    if (stub[p]) return send(res, 400, { ok: false, error: 'bad JSON: ' + e.message });
    return send(res, 200, envelope(fail(400, 'The request body is not JSON')));
  }
  if (stub[p]) {
    try {
      return send(res, 200, Object.assign({ ok: true }, stub[p](body)));
    } catch (e) {
      if (e instanceof StubError) return send(res, 400, { ok: false, error: e.message });
      throw e;
    }
  }
  if (api[p]) {
    let r;
    try { r = api[p](body, req); } catch (e) { if (e instanceof Reply) r = e; else throw e; }
    return send(res, 200, envelope(r));
  }
  return send(res, 404, envelope(fail(404, 'Unknown path: ' + p)));
}

const server = https.createServer({
  key: fs.readFileSync(path.join(CERT_DIR, 'server.key')),
  cert: fs.readFileSync(path.join(CERT_DIR, 'server.crt')),
}, (req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const raw = Buffer.concat(chunks);
    try {
      handle(req, res, raw);
    } catch (e) {
      console.error(e);
      send(res, 500, envelope(fail(500, 'Server error: ' + e.message)));
    }
    console.log(new Date().toISOString(), req.method, req.headers.host, req.url, '->', res.statusCode);
  });
});
server.listen(PORT, '127.0.0.1', () => console.log('cloud stand-in listening on 127.0.0.1:' + PORT + ' (certs from ' + CERT_DIR + ')'));
