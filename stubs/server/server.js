'use strict';
/*
 * Stand-in for the servers of the Android app de.quaririx.app, for local runs and tests only.
 * One HTTP server on 127.0.0.1 plays four roles, all state in memory:
 *   stream host REST     api/auth, api/stream, api/sso, api/rooms, api/social, api/users, api/follow,
 *                        api/notifications, api/me, api/wallet, api/shop, api/upload, api/parental,
 *                        api/analytics, api/device-tokens, api/billing, api/app/latest
 *   community host REST  api/communities, api/channels, api/messages, api/dm
 *   chat socket.io       path /chat/socket.io/
 *   signalling socket.io default path /socket.io/
 * plus GET /uploads/<name>, which serves uploaded files back from memory.
 *
 * Usage: node server.js [port] [--release-file <path>]
 *   port: first argument, else env PORT, else 0 (any free port). Prints one line "LISTENING <port>".
 *   --release-file: JSON {"versionName","notes"} re-read on every GET api/app/latest; without it or
 *   without the file the answer is {"versionName":"1.0.0","notes":""}; a file that is not JSON -> 500.
 *
 * Seeded users (password = name + "123", e.g. alice / alice123); ids are shared by both hosts:
 *   1 alice  offline room (can go live), admin, 5000 CREDITS / 500 FUNKEN / 3 RUNEN
 *   2 bob    live battle FSK12, parental approved   3 carol  live cooking, premium
 *   4 dave   live sport                             5 emma   live fsk18 FSK18
 *   6 finn   live normal, 0 CREDITS
 *
 * Auth: register/login/guest return a random stream token; stream-host routes need
 * "Authorization: Bearer <stream token>" (GET api/rooms and api/rooms/social also answer without a
 * header, for the app's token-less guest mode). GET api/sso/bridge (stream token) issues a community
 * token; community-host routes need "Authorization: Bearer <community token>". Error bodies are plain
 * text, which the app shows as it is. 401 bodies: "missing or malformed token" for a missing/non-Bearer
 * header, "session not found" for an unknown token (logout revokes the stream token and the community
 * tokens bridged from it). All other errors: the German text shown to the user.
 * Guests may use api/auth/me, logout, room lists and likes and join signalling rooms; else 403.
 * Chat socket: auth.token = a registered user's stream token. Signalling socket: auth.token = a
 * stream token (user or guest), or missing/"" for an anonymous viewer "guest-xxxxxx".
 * 2FA is real TOTP (RFC 6238, HMAC-SHA1, 30 s, 6 digits); verify accepts the current step +-1.
 * Streams: start-with-rating takes category normal|battle|sport|cooking|fsk18 (fsk18 needs rating 18)
 * and content_rating 0|6|12|16|18 (room rating "FSK<n>"); the room id is the username. The stream
 * ends when the host's peer leaves the signalling room. REST viewer_count = seeded base + the
 * non-host peers in the signalling room; the socket's viewer-count {count} is the latter alone.
 *
 * EVENT lines: each state change prints "EVENT <kind> <fields>" (single spaces; free text such as
 * titles, bio, chat text and URLs inside key=value is encodeURIComponent'd):
 *   register|login|logout|sso-bridge|password|parental-request|2fa-setup|2fa-enabled|2fa-disabled <user>
 *   guest <name> | profile <user> display_name=<t> bio=<t> | follow|unfollow <a>-><b>
 *   notifications-read <user> count=<n> | daily-funken <user> 50
 *   convert <user> FUNKEN=<n> RUNEN=<m> | transfer <a>-><b> <CURRENCY> <amount>
 *   buy <user> <slug> <CURRENCY> <price> | payout <user> <credits> <method>
 *   upload <user> <url> title=<t> description=<t> | device-token <user> <token> <platform>
 *   billing-refused <user> <productId> | like room=<id> by=<user> likes=<n>
 *   stream-start <user> title=<t> category=<c> rating=<r> | stream-end <user> duration=<s> peak=<n>
 *   community-join <user> community=<id> | message-delete <user> id=<id>
 *   channel-message <user> channel=<id> id=<id> type=<text|image>
 *   reaction-add|reaction-remove <user> message=<id> emoji=<e>
 *   dm <from>-><to> id=<id> type=<text|image> | dm-read <reader> from=<user> count=<n>
 *   chat-online|chat-offline <user>
 *   call-invite|call-accept|call-decline|call-end <from>-><to> id=<id> type=<VOICE|VIDEO>
 *   join room=<r> peer=<peerId> user=<u> | leave room=<r> peer=<peerId> user=<u> reason=<why>
 *   transport room=<r> peer=<peerId> id=<id> direction=<send|recv>
 *   connect-transport room=<r> peer=<peerId> id=<id> role=<role>
 *   produce room=<r> kind=<kind> codecs=<mimeType/clockRate[/channels]>[,...] id=<id>
 *   kick|mute|grant-cam|deny-cam|grant-voice room=<r> peer=<peerId> user=<u>
 *   cam-request|voice-request room=<r> peer=<peerId> user=<u>  (a viewer's request-cam|request-voice,
 *   passed on to the room's host as cam-request|voice-request {peerId, username})
 *   ban room=<r> user=<u> | guest-mode room=<r> enabled=<bool> | ad-update room=<r> slot=<id>
 *   badword-add|badword-remove room=<r> word=<w> | subnet-ban|subnet-unban room=<r> subnet=<cidr>
 *   restream-start|restream-stop room=<r> url=<u> | chat room=<r> user=<u> text=<t>
 *   poll-start room=<r> question=<t> | poll-end room=<r> | goal-clear room=<r>
 *   goal-set room=<r> target=<n> currency=<c> | gift-thanks room=<r> gifter=<u>
 */

const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const { Server } = require('socket.io');

// ── CLI ──────────────────────────────────────────────────────────────────────
const argv = process.argv.slice(2);
let releaseFile = null;
const positional = [];
for (let i = 0; i < argv.length; i++) {
  if (argv[i] === '--release-file') releaseFile = argv[++i];
  else if (argv[i].startsWith('--release-file=')) releaseFile = argv[i].slice(15);
  else positional.push(argv[i]);
}
const PORT = Number(positional[0] ?? process.env.PORT ?? 0);

// ── Small helpers ────────────────────────────────────────────────────────────
const nowIso = () => new Date().toISOString();
const agoIso = (ms) => new Date(Date.now() - ms).toISOString();
const HOUR = 3600e3;
const DAY = 24 * HOUR;
const randHex = (bytes) => crypto.randomBytes(bytes).toString('hex');
const enc = (v) => encodeURIComponent(String(v ?? ''));
const isStr = (v) => typeof v === 'string';
const isInt = (v) => Number.isInteger(v);
const event = (...parts) => console.log('EVENT ' + parts.join(' '));
const counters = {};
const nextId = (kind) => (counters[kind] = (counters[kind] || 0) + 1);

class HttpError extends Error {
  constructor(status, code, message) { super(message); this.status = status; this.code = code; }
}
const fail = (status, code, message) => { throw new HttpError(status, code, message); };
const bad = (code, message) => fail(400, code, message);
const notFound = (message) => fail(404, 'not_found', message);

const CURRENCIES = ['CREDITS', 'FUNKEN', 'RUNEN'];
const CATEGORIES = { normal: 'Normal', battle: 'Battle', sport: 'Sport', cooking: 'Kochen', fsk18: 'FSK 18' };
const RATINGS = ['0', '6', '12', '16', '18'];
const COLORS = ['#7C4DFF', '#FF5E7A', '#3CE6A8', '#FF9F1C', '#29B6F6', '#EC407A', '#9CCC65'];
const DAILY_FUNKEN = 50;
const FUNKEN_PER_RUNE = 200;
const PAYOUT_MIN = 1000;
const EUR_PER_CREDIT = 0.01;

// ── Users and sessions ───────────────────────────────────────────────────────
const users = new Map();           // lower-case username -> user
const streamSessions = new Map();  // stream token -> { username } | { guest: {...} }
const communitySessions = new Map(); // community token -> { username, streamToken }

function hashPassword(pw) {
  const salt = randHex(8);
  return salt + ':' + crypto.scryptSync(String(pw), salt, 32, { N: 1024 }).toString('hex');
}
function checkPassword(user, pw) {
  const [salt, hash] = user.passwordHash.split(':');
  const got = crypto.scryptSync(String(pw), salt, 32, { N: 1024 });
  return crypto.timingSafeEqual(got, Buffer.from(hash, 'hex'));
}

function createUser({ username, password, email, birthdate, ...extra }) {
  const id = nextId('user');
  const user = {
    id, username, display_name: username, email, birthdate, bio: '', avatar: null,
    is_admin: false, is_verified: false, verified_type: null, streamer_rank: null,
    gift_split_rate: 0.8, created_at: nowIso(), stream_key: 'sk_' + randHex(12),
    passwordHash: hashPassword(password), avatar_color: COLORS[id % COLORS.length],
    balances: { CREDITS: 0, FUNKEN: 0, RUNEN: 0 }, transactions: [], lastDaily: null,
    following: new Set(), notifications: [], payouts: [], deviceTokens: new Map(),
    parental: { status: 'none', approved_at: null }, totp: { secret: null, enabled: false },
    premiumUntil: null, history: [], inventory: [],
    ...extra,
  };
  users.set(username.toLowerCase(), user);
  rooms.set(username, { id: username, owner: username, is_live: false, title: null, category: 'normal',
    rating: 'FSK0', likes: 0, likers: new Set(), started_at: null, baseViewers: 0, current: null });
  return user;
}
const findUser = (name) => (isStr(name) ? users.get(name.toLowerCase()) : undefined);
const userById = (id) => [...users.values()].find((u) => u.id === id);

function newStreamSession(session) {
  const token = randHex(24);
  streamSessions.set(token, session);
  return token;
}
const sessionUser = (s) => s.guest || findUser(s.username);

function userJson(u) {
  if (u.guest) return { id: 0, username: u.username, display_name: u.display_name, email: '', totp_enabled: false };
  return {
    id: u.id, username: u.username, display_name: u.display_name, email: u.email, avatar: u.avatar,
    bio: u.bio, stream_key: u.stream_key, is_admin: u.is_admin, is_verified: u.is_verified,
    verified_type: u.verified_type, streamer_rank: u.streamer_rank, gift_split_rate: u.gift_split_rate,
    birthdate: u.birthdate, totp_enabled: u.totp.enabled, created_at: u.created_at,
  };
}
const profileJson = (u, viewer) => ({
  id: u.id, username: u.username, display_name: u.display_name, avatar: u.avatar,
  is_verified: u.is_verified, verified_type: u.verified_type,
  is_following: !!(viewer && viewer.following && viewer.following.has(u.username)),
});
const followersOf = (u) => [...users.values()].filter((x) => x.following.has(u.username));

function notify(user, type, title, body, link = null) {
  user.notifications.push({ id: nextId('notification'), type, title, body, is_read: false, created_at: nowIso(), link });
}

// ── Wallet ───────────────────────────────────────────────────────────────────
function book(user, currency, amount, type, description) {
  user.balances[currency] += amount;
  user.transactions.push({ id: nextId('tx'), type, currency, amount, description, created_at: nowIso() });
}
function requireFunds(user, currency, amount, message) {
  if (user.balances[currency] < amount) bad('insufficient_funds', message || `Nicht genug ${currency}`);
}
const premiumActive = (u) => !!u.premiumUntil && Date.parse(u.premiumUntil) > Date.now();
const walletJson = (u) => ({
  balances: { ...u.balances },
  transactions: u.transactions.slice(-50).reverse(),
  premium_active: premiumActive(u),
  premium_until: premiumActive(u) ? u.premiumUntil : null,
});

// ── TOTP (RFC 6238) ──────────────────────────────────────────────────────────
const B32 = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ234567';
function base32Encode(buf) {
  let bits = '', out = '';
  for (const b of buf) bits += b.toString(2).padStart(8, '0');
  for (let i = 0; i < bits.length; i += 5) out += B32[parseInt(bits.slice(i, i + 5).padEnd(5, '0'), 2)];
  return out;
}
function base32Decode(str) {
  let bits = '';
  for (const ch of str.replace(/=+$/, '').toUpperCase()) bits += B32.indexOf(ch).toString(2).padStart(5, '0');
  const bytes = [];
  for (let i = 0; i + 8 <= bits.length; i += 8) bytes.push(parseInt(bits.slice(i, i + 8), 2));
  return Buffer.from(bytes);
}
function totp(secret, step = Math.floor(Date.now() / 30000)) {
  const counter = Buffer.alloc(8);
  counter.writeBigUInt64BE(BigInt(step));
  const h = crypto.createHmac('sha1', base32Decode(secret)).update(counter).digest();
  const off = h[h.length - 1] & 0x0f;
  return String((h.readUInt32BE(off) & 0x7fffffff) % 1e6).padStart(6, '0');
}
function totpValid(secret, code) {
  const step = Math.floor(Date.now() / 30000);
  return [-1, 0, 1].some((d) => totp(secret, step + d) === code);
}

// ── Rooms and streams ────────────────────────────────────────────────────────
const rooms = new Map(); // room id (= owner username) -> room

function viewerCount(room) {
  const sig = sigRooms.get(room.id);
  const live = sig ? [...sig.peers.values()].filter((p) => !p.isHost).length : 0;
  return room.baseViewers + live;
}
function roomJson(room, category = room.category) {
  const u = findUser(room.owner);
  return {
    id: room.id, username: u.username, display_name: u.display_name, avatar: u.avatar,
    is_live: room.is_live, viewer_count: room.is_live ? viewerCount(room) : 0, title: room.title,
    category, category_label: CATEGORIES[room.category] || room.category, rating: room.rating, likes: room.likes,
    is_verified: u.is_verified, verified_type: u.verified_type, streamer_rank: u.streamer_rank,
    started_at: room.is_live ? room.started_at : null,
  };
}
const sortedRooms = () => [...rooms.values()].sort((a, b) =>
  (b.is_live - a.is_live) || (viewerCount(b) - viewerCount(a)) || a.id.localeCompare(b.id));

function startStream(user, title, category, rating) {
  const room = rooms.get(user.username);
  Object.assign(room, { title, category, rating: 'FSK' + rating });
  if (!room.is_live) {
    room.is_live = true;
    room.started_at = nowIso();
    room.current = { id: nextId('stream'), started_at: room.started_at, ended_at: null, duration_sec: 0,
      peak_viewers: 0, total_likes: 0, gift_credits: 0 };
    user.history.push(room.current);
  }
  return room;
}
function endStream(room) {
  if (!room.is_live) return;
  const s = room.current;
  s.ended_at = nowIso();
  s.duration_sec = Math.round((Date.parse(s.ended_at) - Date.parse(s.started_at)) / 1000);
  Object.assign(room, { is_live: false, current: null, baseViewers: 0 });
  event('stream-end', room.owner, `duration=${s.duration_sec}`, `peak=${s.peak_viewers}`);
}

// ── Communities, channels, DMs ───────────────────────────────────────────────
const communities = new Map(); // id -> community
const channels = new Map();    // id -> channel
const messages = new Map();    // id -> channel message
const readMarks = new Map();   // "<userId>:<channelId>" -> last seen message id
const dms = [];
const uploads = new Map();     // name -> { contentType, data, owner, title, description }

function createCommunity(owner, fields, channelNames) {
  const c = { id: nextId('community'), description: null, slogan: null, banner_url: null,
    invite_code: randHex(4), join_mode: 'open', is_public: true, guest_chat: false, locked: false,
    owner_id: owner.id, created_at: agoIso(60 * DAY), members: new Map(), channelIds: [], ...fields };
  c.avatar_color = COLORS[c.id % COLORS.length];
  c.members.set(owner.id, { role: 'owner', joined_at: c.created_at });
  for (const name of channelNames) {
    const ch = { id: nextId('channel'), name, type: 'text', community_id: c.id, messageIds: [] };
    channels.set(ch.id, ch);
    c.channelIds.push(ch.id);
  }
  communities.set(c.id, c);
  return c;
}
function addChannelMessage(channel, user, content, type = 'text', imageUrl = null, createdAt = nowIso()) {
  const m = { id: nextId('message'), channel_id: channel.id, username: user.username, content, type,
    image_url: imageUrl, reactions: new Map(), created_at: createdAt, is_edited: false };
  messages.set(m.id, m);
  channel.messageIds.push(m.id);
  return m;
}
function channelUnread(ch, user) {
  const mark = readMarks.get(`${user.id}:${ch.id}`) || 0;
  return ch.messageIds.filter((id) => id > mark && messages.get(id).username !== user.username).length;
}
const channelJson = (ch, user) => ({ id: ch.id, name: ch.name, type: ch.type, community_id: ch.community_id,
  unread_count: channelUnread(ch, user) });
function communityJson(c, user) {
  const member = c.members.get(user.id);
  const chans = c.channelIds.map((id) => channelJson(channels.get(id), user));
  return {
    id: c.id, name: c.name, description: c.description, slogan: c.slogan, avatar_color: c.avatar_color,
    banner_url: c.banner_url, invite_code: member ? c.invite_code : null, join_mode: c.join_mode,
    is_public: c.is_public, guest_chat: c.guest_chat, locked: c.locked, role: member ? member.role : null,
    owner_id: c.owner_id, member_count: c.members.size,
    unread_count: member ? chans.reduce((n, ch) => n + ch.unread_count, 0) : 0,
    joined_at: member ? member.joined_at : null, created_at: c.created_at, channels: chans,
  };
}
function messageJson(m, viewer) {
  const author = findUser(m.username);
  return {
    id: m.id, channel_id: m.channel_id, username: m.username, display_name: author ? author.display_name : null,
    avatar: author ? author.avatar : null, content: m.content, type: m.type, image_url: m.image_url,
    reactions: [...m.reactions].map(([emoji, set]) => ({ emoji, count: set.size,
      reacted_by_me: set.has(viewer.username), users: [...set] })),
    created_at: m.created_at, is_edited: m.is_edited,
  };
}
const canRead = (c, u) => c.is_public || c.members.has(u.id);
const canPost = (c, u) => {
  const role = c.members.get(u.id)?.role;
  return c.locked ? role === 'owner' || role === 'moderator' : c.is_public || !!role;
};
function channelFor(ctx, write) {
  const ch = channels.get(intParam(ctx.params.channelId)) || notFound('Kanal nicht gefunden');
  const c = communities.get(ch.community_id);
  if (!canRead(c, ctx.user)) fail(403, 'forbidden', 'Kein Zugriff auf diese Community');
  if (write && !canPost(c, ctx.user)) fail(403, 'forbidden', 'Du darfst in diesem Kanal nicht schreiben');
  return ch;
}

function dmJson(d) {
  const s = userById(d.sender_id);
  return { id: d.id, sender_id: d.sender_id, content: d.content, created_at: d.created_at, read_at: d.read_at,
    author: { username: s.username, avatar_color: s.avatar_color } };
}
function createDm(from, to, content, type) {
  if (from.id === to.id) bad('self_dm', 'Du kannst dir nicht selbst schreiben');
  const d = { id: nextId('dm'), sender_id: from.id, recipient_id: to.id, content, created_at: nowIso(), read_at: null };
  dms.push(d);
  event('dm', `${from.username}->${to.username}`, `id=${d.id}`, `type=${type}`);
  emitToChatUser(to.username, 'dm.received', dmJson(d));
  return dmJson(d);
}

// ── HTTP plumbing ────────────────────────────────────────────────────────────
function sendJson(res, status, obj) {
  const body = Buffer.from(JSON.stringify(obj));
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': body.length });
  res.end(body);
}
function sendText(res, status, text) {
  const body = Buffer.from(text);
  res.writeHead(status, { 'Content-Type': 'text/plain; charset=utf-8', 'Content-Length': body.length });
  res.end(body);
}
async function readBody(req, limit = 12 * 1024 * 1024) {
  const chunks = [];
  let size = 0;
  for await (const c of req) {
    if ((size += c.length) > limit) fail(413, 'too_large', 'Datei ist zu groß');
    chunks.push(c);
  }
  return Buffer.concat(chunks);
}
/** Splits a multipart/form-data body into [{ name, filename, contentType, data }]. */
function parseMultipart(buf, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(contentType);
  if (!m) bad('bad_multipart', 'Multipart-Boundary fehlt');
  const delim = Buffer.from('--' + (m[1] || m[2]));
  const parts = [];
  let pos = buf.indexOf(delim);
  while (pos !== -1) {
    const start = pos + delim.length;
    if (buf.subarray(start, start + 2).toString() === '--') break;
    const next = buf.indexOf(delim, start);
    if (next === -1) break;
    const part = buf.subarray(start + 2, next - 2); // skip CRLF after delimiter and before next one
    const sep = part.indexOf('\r\n\r\n');
    if (sep !== -1) {
      const head = part.subarray(0, sep).toString('utf8');
      parts.push({
        name: (/;\s*name="([^"]*)"/i.exec(head) || [])[1] || '',
        filename: (/;\s*filename="([^"]*)"/i.exec(head) || [])[1] ?? null,
        contentType: (/content-type:\s*([^\r\n]+)/i.exec(head) || [])[1] || 'application/octet-stream',
        data: part.subarray(sep + 4),
      });
    }
    pos = next;
  }
  return parts;
}
const filePart = (ctx) => ctx.parts.find((p) => p.filename !== null && p.data.length > 0)
  || bad('no_file', 'Keine Datei im Upload');
const textField = (ctx, name) => {
  const p = ctx.parts.find((x) => x.name === name && x.filename === null);
  return p ? p.data.toString('utf8') : null;
};
function storeUpload(ctx, part, extra = {}) {
  const ext = (/\.[A-Za-z0-9]{1,5}$/.exec(part.filename || '') || [''])[0].toLowerCase();
  const name = randHex(8) + ext;
  uploads.set(name, { contentType: part.contentType, data: Buffer.from(part.data), owner: ctx.user.username, ...extra });
  return { name, path: '/uploads/' + name, url: `http://${ctx.req.headers.host || '127.0.0.1'}/uploads/${name}` };
}
function intParam(v) {
  const n = Number(v);
  return Number.isInteger(n) && n > 0 ? n : notFound('Nicht gefunden');
}

const routes = [];
/** auth: none | optional (stream token if sent) | any (stream token incl. guests) | user | community */
function route(method, pattern, auth, handler) {
  const keys = [];
  const re = new RegExp('^/' + pattern.replace(/\{(\w+)\}/g, (_, k) => { keys.push(k); return '([^/]+)'; }) + '$');
  routes.push({ method, re, keys, auth, handler });
}

function authenticate(ctx, kind) {
  const header = ctx.req.headers.authorization;
  if (kind === 'none' || (kind === 'optional' && !header)) return;
  const m = /^Bearer\s+(\S+)\s*$/i.exec(header || '');
  if (!m) fail(401, 'missing or malformed token', 'missing or malformed token');
  ctx.token = m[1];
  if (kind === 'community') {
    const s = communitySessions.get(ctx.token);
    ctx.user = s && findUser(s.username);
  } else {
    const s = streamSessions.get(ctx.token);
    ctx.user = s && sessionUser(s);
  }
  if (!ctx.user) fail(401, 'session not found', 'session not found');
  if (kind === 'user' && ctx.user.guest) fail(403, 'guest_forbidden', 'Als Gast nicht möglich – bitte registrieren');
}

async function handleHttp(req, res) {
  try {
    const url = new URL(req.url, 'http://local');
    if (req.method === 'GET' && url.pathname.startsWith('/uploads/')) return serveUpload(res, url.pathname.slice(9));
    let found = null, wrongMethod = false;
    for (const r of routes) {
      const m = r.re.exec(url.pathname);
      if (!m) continue;
      if (r.method !== req.method) { wrongMethod = true; continue; }
      found = { r, m };
      break;
    }
    if (!found) fail(wrongMethod ? 405 : 404, wrongMethod ? 'method_not_allowed' : 'not_found', 'Unbekannter Endpunkt');
    const { r, m } = found;
    const params = {};
    r.keys.forEach((k, i) => {
      try { params[k] = decodeURIComponent(m[i + 1]); } catch { bad('bad_path', 'Ungültiger Pfad'); }
    });
    const ctx = { req, res, params, query: url.searchParams, body: {}, parts: [], status: 200 };
    authenticate(ctx, r.auth);
    const raw = await readBody(req);
    const type = req.headers['content-type'] || '';
    if (/multipart\/form-data/i.test(type)) ctx.parts = parseMultipart(raw, type);
    else if (raw.length) {
      try { ctx.body = JSON.parse(raw.toString('utf8')); } catch { bad('bad_json', 'Ungültiges JSON'); }
      if (!ctx.body || typeof ctx.body !== 'object') ctx.body = {};
    }
    const out = await r.handler(ctx);
    sendJson(res, ctx.status, out ?? { ok: true });
  } catch (e) {
    if (e instanceof HttpError) sendText(res, e.status, e.message);
    else { console.error(e); sendText(res, 500, 'Interner Fehler'); }
  }
}
function serveUpload(res, name) {
  const f = uploads.get(name);
  if (!f) return sendText(res, 404, 'Datei nicht gefunden');
  res.writeHead(200, { 'Content-Type': f.contentType, 'Content-Length': f.data.length });
  res.end(f.data);
}

// ── Stream host: auth ────────────────────────────────────────────────────────
function validDate(s) {
  if (!isStr(s) || !/^\d{4}-\d{2}-\d{2}$/.test(s)) return false;
  const t = Date.parse(s + 'T00:00:00Z');
  return !Number.isNaN(t) && new Date(t).toISOString().startsWith(s) && t < Date.now();
}

route('POST', 'api/auth/register', 'none', (ctx) => {
  const { username, password, password_confirm, email, birthdate } = ctx.body;
  if (!isStr(username) || !/^[A-Za-z0-9_]{3,20}$/.test(username)) bad('invalid_username', 'Benutzername: 3–20 Zeichen, nur Buchstaben, Ziffern und _');
  if (findUser(username)) fail(409, 'username_taken', 'Dieser Benutzername ist bereits vergeben');
  if (!isStr(password) || password.length < 6) bad('weak_password', 'Das Passwort muss mindestens 6 Zeichen haben');
  if (password !== password_confirm) bad('password_mismatch', 'Die Passwörter stimmen nicht überein');
  if (!isStr(email) || !/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) bad('invalid_email', 'Ungültige E-Mail-Adresse');
  if (!validDate(birthdate)) bad('invalid_birthdate', 'Geburtsdatum bitte als JJJJ-MM-TT angeben');
  const user = createUser({ username, password, email, birthdate });
  book(user, 'FUNKEN', 100, 'welcome', 'Willkommensbonus');
  event('register', user.username);
  ctx.status = 201;
  return { token: newStreamSession({ username: user.username }), user: userJson(user), message: 'Registrierung erfolgreich' };
});

route('POST', 'api/auth/login', 'none', (ctx) => {
  const { username, password } = ctx.body;
  if (!isStr(username) || !isStr(password) || !username || !password) bad('missing_fields', 'Benutzername und Passwort angeben');
  const user = findUser(username);
  if (!user || !checkPassword(user, password)) fail(401, 'invalid_credentials', 'Benutzername oder Passwort ist falsch');
  event('login', user.username);
  return { token: newStreamSession({ username: user.username }), user: userJson(user), message: 'Login erfolgreich' };
});

route('POST', 'api/auth/guest', 'none', (ctx) => {
  const name = isStr(ctx.body.name) ? ctx.body.name.trim() : '';
  if (name.length < 2 || name.length > 20) bad('invalid_name', 'Gastname: 2–20 Zeichen');
  if (findUser(name)) fail(409, 'name_taken', 'Dieser Name gehört einem registrierten Konto');
  const guest = { guest: true, username: name, display_name: name };
  event('guest', enc(name));
  return { token: newStreamSession({ guest }), user: userJson(guest), message: 'Als Gast angemeldet' };
});

route('POST', 'api/auth/logout', 'any', (ctx) => {
  streamSessions.delete(ctx.token);
  for (const [t, s] of communitySessions) if (s.streamToken === ctx.token) communitySessions.delete(t);
  event('logout', ctx.user.guest ? enc(ctx.user.username) : ctx.user.username);
});

route('GET', 'api/auth/me', 'any', (ctx) => userJson(ctx.user));

route('GET', 'api/auth/2fa/status', 'user', (ctx) => ({ enabled: ctx.user.totp.enabled }));

route('POST', 'api/auth/2fa/setup', 'user', (ctx) => {
  const u = ctx.user;
  if (u.totp.enabled) fail(409, '2fa_active', '2FA ist bereits aktiviert');
  u.totp.secret = base32Encode(crypto.randomBytes(20));
  event('2fa-setup', u.username);
  const label = encodeURIComponent('Quaririx:' + u.username);
  return { secret: u.totp.secret, qr_url: `otpauth://totp/${label}?secret=${u.totp.secret}&issuer=Quaririx&algorithm=SHA1&digits=6&period=30` };
});

route('POST', 'api/auth/2fa/verify', 'user', (ctx) => {
  const u = ctx.user;
  const code = String(ctx.body.code ?? '').trim();
  if (!u.totp.secret) bad('2fa_not_setup', 'Bitte zuerst 2FA einrichten');
  if (!/^\d{6}$/.test(code) || !totpValid(u.totp.secret, code)) bad('invalid_code', 'Der Code ist ungültig');
  if (!u.totp.enabled) { u.totp.enabled = true; event('2fa-enabled', u.username); }
});

route('DELETE', 'api/auth/2fa', 'user', (ctx) => {
  const u = ctx.user;
  const was = u.totp.enabled;
  u.totp = { secret: null, enabled: false };
  if (was) event('2fa-disabled', u.username);
});

route('GET', 'api/sso/bridge', 'user', (ctx) => {
  const token = randHex(24);
  communitySessions.set(token, { username: ctx.user.username, streamToken: ctx.token });
  event('sso-bridge', ctx.user.username);
  return { token };
});

// ── Stream host: streams and rooms ───────────────────────────────────────────
route('POST', 'api/stream/start-with-rating', 'user', (ctx) => {
  const u = ctx.user;
  const title = isStr(ctx.body.title) ? ctx.body.title.trim() : '';
  const category = isStr(ctx.body.category) ? ctx.body.category.trim().toLowerCase() : 'normal';
  const rating = String(ctx.body.content_rating ?? '0').trim();
  if (!title || title.length > 100) bad('invalid_title', 'Titel: 1–100 Zeichen');
  if (!CATEGORIES[category]) bad('invalid_category', 'Kategorie muss eine von ' + Object.keys(CATEGORIES).join(', ') + ' sein');
  if (!RATINGS.includes(rating)) bad('invalid_rating', 'Altersfreigabe muss 0, 6, 12, 16 oder 18 sein');
  if (category === 'fsk18' && rating !== '18') bad('rating_mismatch', 'Kategorie fsk18 verlangt Altersfreigabe 18');
  const room = startStream(u, title, category, rating);
  event('stream-start', u.username, `title=${enc(title)}`, `category=${category}`, `rating=${rating}`);
  const host = (ctx.req.headers.host || '127.0.0.1').replace(/:\d+$/, '');
  return { stream_key: u.stream_key, room_id: room.id, rtmpUrl: `rtmp://${host}:1935/live` };
});

route('GET', 'api/rooms', 'optional', () => sortedRooms().map((r) => roomJson(r)));

route('GET', 'api/rooms/social', 'optional', (ctx) => {
  // Rooms of people the caller follows get category "following", mutual follows "friends"
  // (the app sorts its tabs by exactly these two values) and keep their own category's label;
  // all other rooms keep their category.
  const me = ctx.user && !ctx.user.guest ? ctx.user : null;
  return { rooms: sortedRooms().map((r) => {
    const owner = findUser(r.owner);
    if (!me || !me.following.has(owner.username)) return roomJson(r);
    return roomJson(r, owner.following.has(me.username) ? 'friends' : 'following');
  }) };
});

route('POST', 'api/rooms/{roomId}/like', 'any', (ctx) => {
  const room = rooms.get(ctx.params.roomId) || rooms.get(findUser(ctx.params.roomId)?.username) || notFound('Raum nicht gefunden');
  room.likes += 1;
  if (!ctx.user.guest) room.likers.add(ctx.user.username);
  if (room.current) room.current.total_likes += 1;
  sig.to(room.id).emit('room-likes', { likes: room.likes });
  event('like', `room=${room.id}`, `by=${ctx.user.guest ? enc(ctx.user.username) : ctx.user.username}`, `likes=${room.likes}`);
});

// ── Stream host: social ──────────────────────────────────────────────────────
const userParam = (ctx) => findUser(ctx.params.username) || notFound('Benutzer nicht gefunden');

route('GET', 'api/social/stats/{username}', 'user', (ctx) => {
  const u = userParam(ctx);
  return { followers: followersOf(u).length, following: u.following.size, likes: rooms.get(u.username).likes,
    is_following: ctx.user.following.has(u.username) };
});
route('GET', 'api/social/followers/{username}', 'user', (ctx) => followersOf(userParam(ctx)).map((u) => profileJson(u, ctx.user)));
route('GET', 'api/social/following/{username}', 'user', (ctx) =>
  [...userParam(ctx).following].map((n) => profileJson(findUser(n), ctx.user)));
route('GET', 'api/social/likers/{username}', 'user', (ctx) =>
  [...rooms.get(userParam(ctx).username).likers].map((n) => profileJson(findUser(n), ctx.user)));

route('GET', 'api/users/search', 'user', (ctx) => {
  const q = (ctx.query.get('q') || '').trim().toLowerCase();
  if (!q) return [];
  return [...users.values()]
    .filter((u) => u.username.toLowerCase().includes(q) || (u.display_name || '').toLowerCase().includes(q))
    .slice(0, 20).map((u) => profileJson(u, ctx.user));
});

route('POST', 'api/follow/{username}', 'user', (ctx) => {
  const me = ctx.user, them = userParam(ctx);
  if (me.id === them.id) bad('self_follow', 'Du kannst dir nicht selbst folgen');
  if (me.following.has(them.username)) return;
  me.following.add(them.username);
  notify(them, 'follow', 'Neuer Follower', `${me.display_name} folgt dir jetzt`, `/profile/${me.username}`);
  event('follow', `${me.username}->${them.username}`);
});
route('DELETE', 'api/follow/{username}', 'user', (ctx) => {
  const me = ctx.user, them = userParam(ctx);
  if (me.following.delete(them.username)) event('unfollow', `${me.username}->${them.username}`);
});

// ── Stream host: notifications ───────────────────────────────────────────────
route('GET', 'api/notifications', 'user', (ctx) => {
  const list = ctx.user.notifications;
  return { notifications: list.slice().reverse(), total: list.length, unread: list.filter((n) => !n.is_read).length };
});
route('PATCH', 'api/notifications/read-all', 'user', (ctx) => {
  const unread = ctx.user.notifications.filter((n) => !n.is_read);
  unread.forEach((n) => { n.is_read = true; });
  event('notifications-read', ctx.user.username, `count=${unread.length}`);
});

// ── Stream host: wallet, payouts, shop, billing ──────────────────────────────
route('GET', 'api/me/wallet', 'user', (ctx) => walletJson(ctx.user));

route('POST', 'api/wallet/daily-funken', 'user', (ctx) => {
  const u = ctx.user, today = nowIso().slice(0, 10);
  if (u.lastDaily === today) fail(409, 'already_claimed', 'Die täglichen Funken wurden heute schon abgeholt');
  u.lastDaily = today;
  book(u, 'FUNKEN', DAILY_FUNKEN, 'daily', 'Tägliche Funken');
  event('daily-funken', u.username, DAILY_FUNKEN);
  return walletJson(u);
});

route('POST', 'api/wallet/convert', 'user', (ctx) => {
  const u = ctx.user, amount = ctx.body.funkenAmount;
  if (!isInt(amount) || amount < FUNKEN_PER_RUNE || amount % FUNKEN_PER_RUNE !== 0) {
    bad('invalid_amount', `Umtausch nur in Schritten von ${FUNKEN_PER_RUNE} Funken`);
  }
  requireFunds(u, 'FUNKEN', amount, `Zu wenig Funken: ${amount} nötig, ${u.balances.FUNKEN} vorhanden`);
  const runen = amount / FUNKEN_PER_RUNE;
  book(u, 'FUNKEN', -amount, 'convert', `${amount} Funken in ${runen} Runen getauscht`);
  book(u, 'RUNEN', runen, 'convert', `${runen} Runen aus ${amount} Funken`);
  event('convert', u.username, `FUNKEN=${amount}`, `RUNEN=${runen}`);
  return walletJson(u);
});

route('POST', 'api/wallet/transfer', 'user', (ctx) => {
  const u = ctx.user, { toUsername, currency, amount } = ctx.body;
  const to = findUser(toUsername) || bad('unknown_user', 'Empfänger nicht gefunden');
  if (to.id === u.id) bad('self_transfer', 'Überweisung an dich selbst ist nicht möglich');
  if (!CURRENCIES.includes(currency)) bad('invalid_currency', 'Währung muss CREDITS, FUNKEN oder RUNEN sein');
  if (!isInt(amount) || amount <= 0) bad('invalid_amount', 'Der Betrag muss eine positive ganze Zahl sein');
  requireFunds(u, currency, amount, `Nicht genug ${currency}: ${u.balances[currency]} vorhanden`);
  book(u, currency, -amount, 'transfer_out', `An ${to.username}`);
  book(to, currency, amount, 'transfer_in', `Von ${u.username}`);
  notify(to, 'transfer', 'Geld erhalten', `${u.display_name} hat dir ${amount} ${currency} gesendet`, '/wallet');
  event('transfer', `${u.username}->${to.username}`, currency, amount);
});

route('GET', 'api/wallet/premium-status', 'user', (ctx) => ({ premium_active: premiumActive(ctx.user),
  premium_until: premiumActive(ctx.user) ? ctx.user.premiumUntil : null }));

route('GET', 'api/me/payouts', 'user', (ctx) => ctx.user.payouts.slice().reverse());

route('POST', 'api/me/payout/request', 'user', (ctx) => {
  const u = ctx.user, { credits, method, details } = ctx.body;
  if (!isInt(credits) || credits < PAYOUT_MIN) bad('below_minimum', 'Mindestbetrag: 1.000 Credits');
  if (!isStr(method) || !/^[a-z_]{2,20}$/i.test(method)) bad('invalid_method', 'Ungültige Auszahlungsmethode');
  const contact = details && isStr(details.contact) ? details.contact.trim() : '';
  if (!contact) bad('missing_contact', 'Bitte Kontaktdaten für die Auszahlung angeben');
  requireFunds(u, 'CREDITS', credits, `Nicht genug Credits: ${u.balances.CREDITS} vorhanden`);
  book(u, 'CREDITS', -credits, 'payout', `Auszahlung (${method})`);
  const eur = Math.round(credits * EUR_PER_CREDIT * 100) / 100;
  u.payouts.push({ id: nextId('payout'), credits, eur_estimate: eur, method, status: 'pending', admin_note: null, created_at: nowIso() });
  event('payout', u.username, credits, method);
  return { ok: true, message: `Auszahlung über ${credits} Credits (ca. ${eur.toFixed(2)} €) beantragt` };
});

route('GET', 'api/shop/items', 'user', () => shopItems);

route('POST', 'api/shop/buy/{slug}', 'user', (ctx) => {
  const u = ctx.user, item = shopItems.find((i) => i.slug === ctx.params.slug) || notFound('Artikel nicht gefunden');
  if (!item.is_available) bad('not_available', `${item.name} ist gerade nicht erhältlich`);
  requireFunds(u, item.currency, item.price, `Nicht genug ${item.currency} für ${item.name}`);
  book(u, item.currency, -item.price, 'purchase', `Kauf: ${item.name}`);
  u.inventory.push(item.slug);
  event('buy', u.username, item.slug, item.currency, item.price);
  return { success: true, message: `${item.name} gekauft` };
});

route('POST', 'api/billing/google/verify', 'user', (ctx) => {
  const { purchaseToken, productId } = ctx.body;
  if (!isStr(purchaseToken) || !isStr(productId)) bad('missing_fields', 'purchaseToken und productId angeben');
  event('billing-refused', ctx.user.username, enc(productId));
  return { success: false, credits: 0, message: 'Kauf konnte nicht bestätigt werden: kein Store angebunden' };
});

// ── Stream host: profile, uploads, parental, analytics, devices, app ────────
route('PUT', 'api/me/profile', 'user', (ctx) => {
  const u = ctx.user, { display_name, bio, avatar } = ctx.body;
  if (display_name == null && bio == null && !isStr(avatar)) bad('nothing_to_update', 'Nichts zu ändern');
  if (display_name != null && (!isStr(display_name) || !display_name.trim() || display_name.length > 40)) {
    bad('invalid_display_name', 'Anzeigename: 1–40 Zeichen');
  }
  if (bio != null && (!isStr(bio) || bio.length > 300)) bad('invalid_bio', 'Bio: höchstens 300 Zeichen');
  if (display_name != null) u.display_name = display_name.trim();
  if (bio != null) u.bio = bio;
  if (isStr(avatar)) u.avatar = avatar;
  event('profile', u.username, `display_name=${enc(u.display_name)}`, `bio=${enc(u.bio)}`);
});

route('PUT', 'api/me/password', 'user', (ctx) => {
  const u = ctx.user, { currentPassword, newPassword } = ctx.body;
  if (!isStr(currentPassword) || !checkPassword(u, currentPassword)) bad('wrong_password', 'Das aktuelle Passwort ist falsch');
  if (!isStr(newPassword) || newPassword.length < 6) bad('weak_password', 'Das neue Passwort muss mindestens 6 Zeichen haben');
  u.passwordHash = hashPassword(newPassword);
  event('password', u.username);
});

route('POST', 'api/upload/image', 'user', (ctx) => {
  const title = textField(ctx, 'title'), description = textField(ctx, 'description');
  const up = storeUpload(ctx, filePart(ctx), { title, description });
  event('upload', ctx.user.username, up.url, `title=${enc(title)}`, `description=${enc(description)}`);
  return { url: up.url, path: up.path, success: true };
});

route('GET', 'api/parental/status', 'user', (ctx) => ({ ...ctx.user.parental }));

route('POST', 'api/parental/request', 'user', (ctx) => {
  const u = ctx.user;
  if (u.parental.status === 'approved') fail(409, 'already_approved', 'Die Freigabe liegt bereits vor');
  storeUpload(ctx, filePart(ctx), { parental: true });
  u.parental = { status: 'pending', approved_at: null };
  event('parental-request', u.username);
});

route('GET', 'api/analytics/summary', 'user', (ctx) => {
  const u = ctx.user;
  const list = u.history.map((s) => ({ ...s, duration_sec: s.ended_at ? s.duration_sec
    : Math.round((Date.now() - Date.parse(s.started_at)) / 1000) }));
  const sum = (k) => list.reduce((n, s) => n + s[k], 0);
  const peaks = list.map((s) => s.peak_viewers);
  return {
    summary: { total_streams: list.length, total_seconds: sum('duration_sec'), max_peak: Math.max(0, ...peaks),
      avg_peak: list.length ? Math.round((sum('peak_viewers') / list.length) * 10) / 10 : 0,
      total_likes: sum('total_likes'), total_credits: sum('gift_credits') },
    recent: list.slice(-10).reverse(),
    followers: followersOf(u).length,
  };
});

route('POST', 'api/device-tokens', 'user', (ctx) => {
  const { token, platform = 'android' } = ctx.body;
  if (!isStr(token) || !token.trim() || /\s/.test(token)) bad('invalid_token', 'Ungültiges Geräte-Token');
  if (!isStr(platform) || !/^[a-z]{2,16}$/.test(platform)) bad('invalid_platform', 'Ungültige Plattform');
  ctx.user.deviceTokens.set(token, { platform, updated_at: nowIso() });
  event('device-token', ctx.user.username, token, platform);
});

route('GET', 'api/app/latest', 'none', () => {
  if (!releaseFile || !fs.existsSync(releaseFile)) return { versionName: '1.0.0', notes: '' };
  let data;
  try { data = JSON.parse(fs.readFileSync(releaseFile, 'utf8')); } catch {
    fail(500, 'bad_release_file', 'Release-Datei ist kein gültiges JSON');
  }
  return { versionName: String(data.versionName ?? '1.0.0'), notes: String(data.notes ?? '') };
});

// ── Community host ───────────────────────────────────────────────────────────
const communityParam = (ctx) => communities.get(intParam(ctx.params.id)) || notFound('Community nicht gefunden');

route('GET', 'api/communities/all', 'community', (ctx) => ({ communities: [...communities.values()]
  .filter((c) => canRead(c, ctx.user)).map((c) => communityJson(c, ctx.user)) }));
route('GET', 'api/communities', 'community', (ctx) => ({ communities: [...communities.values()]
  .filter((c) => c.members.has(ctx.user.id)).map((c) => communityJson(c, ctx.user)) }));
route('POST', 'api/communities/{id}/join', 'community', (ctx) => {
  const c = communityParam(ctx);
  if (c.members.has(ctx.user.id)) return;
  if (c.join_mode !== 'open' || !c.is_public) fail(403, 'invite_only', 'Beitritt nur mit Einladung');
  c.members.set(ctx.user.id, { role: 'member', joined_at: nowIso() });
  event('community-join', ctx.user.username, `community=${c.id}`);
});
route('GET', 'api/communities/{communityId}/channels', 'community', (ctx) => {
  const c = communities.get(intParam(ctx.params.communityId));
  if (!c || !canRead(c, ctx.user)) notFound('Community nicht gefunden');
  return c.channelIds.map((id) => channelJson(channels.get(id), ctx.user));
});

route('GET', 'api/channels/{channelId}/messages', 'community', (ctx) => {
  const ch = channelFor(ctx, false);
  const limit = Math.min(Math.max(Number(ctx.query.get('limit')) || 50, 1), 100);
  const before = Number(ctx.query.get('before')) || Infinity;
  const ids = ch.messageIds.filter((id) => id < before).slice(-limit);
  if (ch.messageIds.length) readMarks.set(`${ctx.user.id}:${ch.id}`, ch.messageIds[ch.messageIds.length - 1]);
  return ids.map((id) => messageJson(messages.get(id), ctx.user));
});
route('POST', 'api/channels/{channelId}/messages', 'community', (ctx) => {
  const ch = channelFor(ctx, true);
  const content = isStr(ctx.body.content) ? ctx.body.content.trim() : '';
  if (!content || content.length > 2000) bad('invalid_content', 'Nachricht: 1–2000 Zeichen');
  const m = addChannelMessage(ch, ctx.user, content);
  event('channel-message', ctx.user.username, `channel=${ch.id}`, `id=${m.id}`, 'type=text');
  ctx.status = 201;
  return messageJson(m, ctx.user);
});
route('POST', 'api/channels/{channelId}/messages/image', 'community', (ctx) => {
  const ch = channelFor(ctx, true);
  const up = storeUpload(ctx, filePart(ctx));
  const m = addChannelMessage(ch, ctx.user, textField(ctx, 'content') || '', 'image', up.url);
  event('channel-message', ctx.user.username, `channel=${ch.id}`, `id=${m.id}`, 'type=image');
  ctx.status = 201;
  return messageJson(m, ctx.user);
});

const messageParam = (ctx) => messages.get(intParam(ctx.params.messageId)) || notFound('Nachricht nicht gefunden');
route('DELETE', 'api/messages/{messageId}', 'community', (ctx) => {
  const m = messageParam(ctx);
  if (m.username !== ctx.user.username) fail(403, 'not_author', 'Nur eigene Nachrichten können gelöscht werden');
  messages.delete(m.id);
  const ch = channels.get(m.channel_id);
  ch.messageIds = ch.messageIds.filter((id) => id !== m.id);
  event('message-delete', ctx.user.username, `id=${m.id}`);
});
route('POST', 'api/messages/{messageId}/reactions', 'community', (ctx) => {
  const m = messageParam(ctx);
  const emoji = isStr(ctx.body.emoji) ? ctx.body.emoji.trim() : '';
  if (!emoji || emoji.length > 16 || /\s/.test(emoji)) bad('invalid_emoji', 'Ungültige Reaktion');
  if (!m.reactions.has(emoji)) m.reactions.set(emoji, new Set());
  const set = m.reactions.get(emoji);
  if (set.has(ctx.user.username)) return;
  set.add(ctx.user.username);
  event('reaction-add', ctx.user.username, `message=${m.id}`, `emoji=${emoji}`);
});
route('DELETE', 'api/messages/{messageId}/reactions/{emoji}', 'community', (ctx) => {
  const m = messageParam(ctx), emoji = ctx.params.emoji, set = m.reactions.get(emoji);
  if (!set || !set.delete(ctx.user.username)) notFound('Reaktion nicht gefunden');
  if (!set.size) m.reactions.delete(emoji);
  event('reaction-remove', ctx.user.username, `message=${m.id}`, `emoji=${emoji}`);
});

route('GET', 'api/dm', 'community', (ctx) => {
  const me = ctx.user.id, byPartner = new Map();
  for (const d of dms) {
    if (d.sender_id !== me && d.recipient_id !== me) continue;
    const pid = d.sender_id === me ? d.recipient_id : d.sender_id;
    const c = byPartner.get(pid) || { last: null, unread: 0 };
    c.last = d;
    if (d.recipient_id === me && !d.read_at) c.unread += 1;
    byPartner.set(pid, c);
  }
  const conversations = [...byPartner].map(([pid, c]) => {
    const p = userById(pid);
    return { partner_id: p.id, partner_username: p.username, partner_avatar_color: p.avatar_color,
      partner_avatar_url: p.avatar, partner_status: chatSockets.has(p.username) ? 'online' : 'offline',
      last_content: c.last.content, last_at: c.last.created_at, last_sender_id: c.last.sender_id, unread_count: c.unread };
  }).sort((a, b) => b.last_at.localeCompare(a.last_at));
  return { conversations };
});
route('POST', 'api/dm/start', 'community', (ctx) => {
  const u = findUser(ctx.body.username) || notFound('Benutzer nicht gefunden');
  if (u.id === ctx.user.id) bad('self_dm', 'Du kannst dir nicht selbst schreiben');
  return { userId: u.id };
});
route('POST', 'api/dm/upload', 'community', (ctx) => {
  const to = userById(Number(ctx.query.get('to'))) || notFound('Empfänger nicht gefunden');
  const up = storeUpload(ctx, filePart(ctx));
  ctx.status = 201;
  return createDm(ctx.user, to, up.url, 'image');
});
route('GET', 'api/dm/{userId}', 'community', (ctx) => {
  const other = userById(intParam(ctx.params.userId)) || notFound('Benutzer nicht gefunden');
  const me = ctx.user.id;
  return { messages: dms.filter((d) => (d.sender_id === me && d.recipient_id === other.id)
    || (d.sender_id === other.id && d.recipient_id === me)).map(dmJson) };
});
route('POST', 'api/dm/{userId}', 'community', (ctx) => {
  const to = userById(intParam(ctx.params.userId)) || notFound('Benutzer nicht gefunden');
  const content = isStr(ctx.body.content) ? ctx.body.content.trim() : '';
  if (!content || content.length > 2000) bad('invalid_content', 'Nachricht: 1–2000 Zeichen');
  ctx.status = 201;
  return createDm(ctx.user, to, content, 'text');
});

// ── HTTP server and the two socket.io servers ────────────────────────────────
const server = http.createServer(handleHttp);
const chat = new Server(server, { path: '/chat/socket.io/', serveClient: false, destroyUpgrade: false, cors: { origin: '*' } });
const sig = new Server(server, { path: '/socket.io/', serveClient: false, destroyUpgrade: false, cors: { origin: '*' } });

// ── Chat socket ──────────────────────────────────────────────────────────────
const chatSockets = new Map(); // username -> Set<socket>

function emitToChatUser(username, ev, payload) {
  for (const s of chatSockets.get(username) || []) s.emit(ev, payload);
}

chat.use((socket, next) => {
  const token = socket.handshake.auth && socket.handshake.auth.token;
  if (!isStr(token) || !token) return next(new Error('missing or malformed token'));
  const s = streamSessions.get(token), user = s && sessionUser(s);
  if (!user) return next(new Error('session not found'));
  if (user.guest) return next(new Error('guests cannot use chat'));
  socket.data.username = user.username;
  next();
});

chat.on('connection', (socket) => {
  const me = socket.data.username;
  if (!chatSockets.has(me)) {
    chatSockets.set(me, new Set());
    socket.broadcast.emit('online-status', { username: me, online: true });
    event('chat-online', me);
  }
  chatSockets.get(me).add(socket);

  socket.on('typing', (data) => {
    const to = findUser(data && data.to);
    if (to && to.username !== me) emitToChatUser(to.username, 'typing', { username: me });
  });

  socket.on('dm.read', (data) => {
    const other = findUser(data && data.username), reader = findUser(me);
    if (!other || other.id === reader.id) return;
    const at = nowIso();
    const read = dms.filter((d) => d.sender_id === other.id && d.recipient_id === reader.id && !d.read_at);
    read.forEach((d) => { d.read_at = at; });
    if (!read.length) return;
    event('dm-read', me, `from=${other.username}`, `count=${read.length}`);
    emitToChatUser(other.username, 'dm.read', { username: me });
  });

  // Calls: the body goes to whichever of caller and partner is not the sender; only the caller invites.
  for (const ev of ['call.invite', 'call.accept', 'call.decline', 'call.end']) {
    socket.on(ev, (data) => {
      const { callId, callerUsername, partnerUsername, callType } = data || {};
      const caller = findUser(callerUsername), partner = findUser(partnerUsername);
      if (!isStr(callId) || !callId || !caller || !partner || caller === partner) return;
      if (!['VOICE', 'VIDEO'].includes(callType)) return;
      if (me !== caller.username && (ev === 'call.invite' || me !== partner.username)) return;
      const to = me === caller.username ? partner.username : caller.username;
      event(ev.replace('.', '-'), `${me}->${to}`, `id=${enc(callId)}`, `type=${callType}`);
      emitToChatUser(to, ev, { callId, callerUsername: caller.username, partnerUsername: partner.username, callType });
    });
  }

  socket.on('disconnect', () => {
    const set = chatSockets.get(me);
    set.delete(socket);
    if (set.size) return;
    chatSockets.delete(me);
    chat.emit('online-status', { username: me, online: false });
    event('chat-offline', me);
  });
});

// ── Signalling socket ────────────────────────────────────────────────────────
const sigRooms = new Map(); // room id -> signalling state

function sigRoom(id) {
  if (!isStr(id) || !rooms.has(id)) throw new HttpError(404, 'not_found', 'room not found');
  if (!sigRooms.has(id)) {
    sigRooms.set(id, { id, owner: id, peers: new Map(), banned: new Set(), subnets: new Set(), guestMode: false,
      badwords: new Set(), inviteCode: randHex(4).toUpperCase(), restreams: [], poll: null,
      pollTimer: null, goal: null,
      ads: { preroll: { enabled: false, imageUrl: null, linkUrl: null },
        banner: { enabled: false, imageUrl: null, linkUrl: null },
        overlay: { enabled: false, imageUrl: null, linkUrl: null } } });
  }
  return sigRooms.get(id);
}
const sigFail = (message) => { throw new HttpError(400, 'bad_request', message); };
const peerJson = (p) => ({ peerId: p.id, username: p.username, displayName: p.displayName, isMuted: p.isMuted,
  hasCam: p.hasCam, isMod: p.isMod });
const peerLabel = (p) => `room=${p.roomId} peer=${p.id} user=${enc(p.username)}`;

function broadcastCount(room) {
  const rest = rooms.get(room.id), count = viewerCount(rest) - rest.baseViewers;
  if (rest.current) rest.current.peak_viewers = Math.max(rest.current.peak_viewers, count);
  sig.to(room.id).emit('viewer-count', { count });
}
function closeProducers(peer, kind) {
  for (const [id, pr] of peer.producers) {
    if (kind && pr.kind !== kind) continue;
    peer.producers.delete(id);
  }
}
function leaveRoom(peer, reason) {
  const room = peer.roomId && sigRooms.get(peer.roomId);
  if (!room) return;
  const wasHost = peer.isHost;
  event('leave', peerLabel(peer), `reason=${reason}`);
  closeProducers(peer);
  room.peers.delete(peer.id);
  peer.socket.leave(room.id);
  Object.assign(peer, { roomId: null, isHost: false, transports: new Map(), producers: new Map() });
  sig.to(room.id).emit('peer-left', { peerId: peer.id });
  broadcastCount(room);
  if (wasHost) endStream(rooms.get(room.id));
}
function removePeer(room, target, reason, by) {
  target.socket.emit('kicked', { roomId: room.id, reason, by });
  leaveRoom(target, reason);
  target.socket.disconnect();
}
function ipv4ToInt(ip) {
  const m = /^(\d{1,3})\.(\d{1,3})\.(\d{1,3})\.(\d{1,3})$/.exec(ip || '');
  if (!m || m.slice(1).some((o) => Number(o) > 255)) return null;
  return m.slice(1).reduce((n, o) => n * 256 + Number(o), 0);
}
function parseSubnet(s) {
  const [ip, bits = '32'] = String(s ?? '').trim().split('/');
  const base = ipv4ToInt(ip), n = Number(bits);
  if (base === null || !/^\d{1,2}$/.test(bits) || n > 32) return null;
  const size = 2 ** (32 - n);
  return { text: `${ip}/${n}`, start: Math.floor(base / size) * size, size };
}
const inSubnet = (ip, text) => {
  const s = parseSubnet(text), n = ipv4ToInt(ip);
  return n !== null && n >= s.start && n < s.start + s.size;
};
const maskBadwords = (text, words) => [...words].reduce((t, w) =>
  t.replace(new RegExp(w.replace(/[.*+?^${}()|[\]\\]/g, '\\$&'), 'gi'), (x) => '*'.repeat(x.length)), text);

function validateRtp(kind, rtp) {
  if (!rtp || !Array.isArray(rtp.codecs) || !rtp.codecs.length) sigFail('rtpParameters.codecs must be a non-empty array');
  for (const c of rtp.codecs) {
    if (!c || !isStr(c.mimeType) || !c.mimeType.toLowerCase().startsWith(kind + '/')) sigFail(`codec mimeType must start with ${kind}/`);
    if (!isInt(c.payloadType) || c.payloadType < 0 || c.payloadType > 127) sigFail('codec payloadType must be an integer 0-127');
    if (!isInt(c.clockRate) || c.clockRate <= 0) sigFail('codec clockRate must be a positive integer');
    if (c.channels != null && (!isInt(c.channels) || c.channels <= 0)) sigFail('codec channels must be a positive integer');
  }
  for (const h of rtp.headerExtensions || []) if (!h || !isStr(h.uri) || !isInt(h.id)) sigFail('headerExtensions need uri and id');
}
const codecText = (c) => `${c.mimeType}/${c.clockRate}${c.channels ? '/' + c.channels : ''}`;

const fb = (...pairs) => pairs.map((x) => ({ type: x.split(' ')[0], parameter: x.split(' ')[1] || '' }));
const VIDEO_FB = fb('nack', 'nack pli', 'ccm fir', 'goog-remb', 'transport-cc');
const ROUTER_CAPS = {
  codecs: [
    { kind: 'audio', mimeType: 'audio/opus', preferredPayloadType: 100, clockRate: 48000, channels: 2,
      parameters: { minptime: 10, useinbandfec: 1 }, rtcpFeedback: fb('transport-cc') },
    { kind: 'video', mimeType: 'video/VP8', preferredPayloadType: 101, clockRate: 90000, parameters: {}, rtcpFeedback: VIDEO_FB },
    { kind: 'video', mimeType: 'video/rtx', preferredPayloadType: 102, clockRate: 90000, parameters: { apt: 101 }, rtcpFeedback: [] },
    { kind: 'video', mimeType: 'video/H264', preferredPayloadType: 103, clockRate: 90000, rtcpFeedback: VIDEO_FB,
      parameters: { 'packetization-mode': 1, 'profile-level-id': '42e01f', 'level-asymmetry-allowed': 1 } },
  ],
  headerExtensions: [['audio', 'urn:ietf:params:rtp-hdrext:sdes:mid', 1], ['video', 'urn:ietf:params:rtp-hdrext:sdes:mid', 1],
    ['audio', 'http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time', 4],
    ['video', 'http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time', 4],
    ['video', 'http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01', 5],
  ].map(([kind, uri, preferredId]) => ({ kind, uri, preferredId, preferredEncrypt: false, direction: 'sendrecv' })),
};
let nextIcePort = 40000;

sig.use((socket, next) => {
  const token = socket.handshake.auth && socket.handshake.auth.token;
  const ip = String(socket.handshake.address || '').replace(/^::ffff:/, '');
  let who;
  if (token == null || token === '') {
    const name = 'guest-' + randHex(3);
    who = { username: name, displayName: name, isGuest: true };
  } else {
    const s = isStr(token) && streamSessions.get(token), u = s && sessionUser(s);
    if (!u) return next(new Error('session not found'));
    who = { username: u.username, displayName: u.display_name || u.username, isGuest: !!u.guest };
  }
  socket.data.peer = { id: socket.id, socket, ip, roomId: null, isHost: false, isMuted: true,
    hasCam: false, isMod: false, transports: new Map(), producers: new Map(), ...who };
  next();
});

sig.on('connection', (socket) => {
  const peer = socket.data.peer;
  const currentRoom = () => (peer.roomId && sigRooms.get(peer.roomId)) || sigFail('join a room first');
  const hostRoom = () => {
    const room = currentRoom();
    if (!peer.isHost) sigFail('only the host may do this');
    return room;
  };
  const target = (room, peerId) => {
    const t = room.peers.get(peerId) || sigFail('peer not found');
    if (t.isHost) sigFail('cannot moderate the host');
    return t;
  };
  /** Event with acknowledgement: the handler's return value (or {error}) is the single ack argument. */
  const onAck = (name, fn) => socket.on(name, (data, ack) => {
    if (typeof data === 'function') { ack = data; data = {}; }
    let reply;
    try { reply = fn(data && typeof data === 'object' ? data : {}) || { ok: true }; } catch (e) {
      if (!(e instanceof HttpError)) console.error(e);
      reply = { error: e.message };
    }
    if (typeof ack === 'function') ack(reply);
  });
  /** Event without acknowledgement: errors are dropped. */
  const on = (name, fn) => socket.on(name, (data) => {
    try { fn(data && typeof data === 'object' ? data : {}); } catch (e) { if (!(e instanceof HttpError)) console.error(e); }
  });

  onAck('join-room', ({ roomId }) => {
    const room = sigRoom(roomId), rest = rooms.get(room.id);
    const isHost = !peer.isGuest && peer.username === room.owner;
    if (!isHost) {
      if (!rest.is_live) sigFail('room is not live');
      if (room.banned.has(peer.username.toLowerCase())) sigFail('you are banned from this room');
      if ([...room.subnets].some((s) => inSubnet(peer.ip, s))) sigFail('your network is banned from this room');
    }
    if (peer.roomId) leaveRoom(peer, 'switch');
    Object.assign(peer, { roomId: room.id, isHost, isMuted: !isHost, hasCam: isHost, isMod: isHost });
    const others = [...room.peers.values()];
    room.peers.set(peer.id, peer);
    socket.join(room.id);
    socket.to(room.id).emit('peer-joined', peerJson(peer));
    event('join', peerLabel(peer));
    setImmediate(() => broadcastCount(room)); // after the join answer, whose peer list the app counts first
    socket.emit('room-likes', { likes: rest.likes });
    if (room.poll && room.poll.active) socket.emit('poll-started', { poll: room.poll });
    if (room.goal) socket.emit('goal-update', { goal: room.goal });
    return { roomId: room.id, peers: others.map(peerJson) };
  });

  onAck('get-router-rtp-capabilities', () => ROUTER_CAPS);

  onAck('create-transport', ({ direction }) => {
    const room = currentRoom();
    if (direction !== 'send' && direction !== 'recv') sigFail('direction must be "send" or "recv"');
    const t = { id: crypto.randomUUID(), direction, connected: false };
    peer.transports.set(t.id, t);
    event('transport', `room=${room.id}`, `peer=${peer.id}`, `id=${t.id}`, `direction=${direction}`);
    return {
      id: t.id,
      iceParameters: { usernameFragment: randHex(8), password: randHex(16), iceLite: true },
      iceCandidates: [{ foundation: 'udpcandidate', priority: 1076302079, ip: '127.0.0.1', address: '127.0.0.1',
        protocol: 'udp', port: nextIcePort++, type: 'host' }],
      dtlsParameters: { role: 'auto', fingerprints: [{ algorithm: 'sha-256',
        value: crypto.randomBytes(32).toString('hex').toUpperCase().match(/../g).join(':') }] },
    };
  });

  onAck('connect-transport', ({ transportId, dtlsParameters: d }) => {
    const room = currentRoom(), t = peer.transports.get(transportId) || sigFail('transport not found');
    if (!d || !['auto', 'client', 'server'].includes(d.role)) sigFail('dtlsParameters.role must be auto, client or server');
    if (!Array.isArray(d.fingerprints) || !d.fingerprints.length
      || d.fingerprints.some((f) => !f || !isStr(f.algorithm) || !f.algorithm || !isStr(f.value) || !f.value)) {
      sigFail('dtlsParameters.fingerprints must be a non-empty array of {algorithm, value}');
    }
    if (t.connected) sigFail('transport already connected');
    Object.assign(t, { connected: true, dtls: d });
    event('connect-transport', `room=${room.id}`, `peer=${peer.id}`, `id=${t.id}`, `role=${d.role}`);
    return { ok: true };
  });

  onAck('produce', ({ transportId, kind, rtpParameters }) => {
    const room = currentRoom(), t = peer.transports.get(transportId) || sigFail('transport not found');
    if (t.direction !== 'send') sigFail('transport is not a send transport');
    if (!t.connected) sigFail('transport not connected');
    if (kind !== 'audio' && kind !== 'video') sigFail('kind must be "audio" or "video"');
    if (kind === 'audio' && peer.isMuted) sigFail('not allowed to send audio');
    if (kind === 'video' && !peer.hasCam) sigFail('not allowed to send video');
    validateRtp(kind, rtpParameters);
    const pr = { id: crypto.randomUUID(), kind, rtpParameters, transportId };
    peer.producers.set(pr.id, pr);
    event('produce', `room=${room.id}`, `kind=${kind}`, `codecs=${rtpParameters.codecs.map(codecText).join(',')}`, `id=${pr.id}`);
    return { id: pr.id };
  });

  // ── moderation (host only) ──
  onAck('kick-peer', ({ peerId }) => {
    const room = hostRoom(), t = target(room, peerId);
    event('kick', `room=${room.id}`, `peer=${t.id}`, `user=${enc(t.username)}`);
    removePeer(room, t, 'kicked', peer.username);
    return { ok: true, peerId: t.id };
  });
  const peerFlag = (name, apply) => onAck(name, ({ peerId }) => {
    const room = hostRoom(), t = target(room, peerId);
    apply(room, t);
    event(name.replace('-peer', ''), `room=${room.id}`, `peer=${t.id}`, `user=${enc(t.username)}`);
    return { ok: true, peer: peerJson(t) };
  });
  peerFlag('mute-peer', (room, t) => { t.isMuted = true; closeProducers(t, 'audio'); });
  peerFlag('grant-cam', (room, t) => { t.hasCam = true; });
  peerFlag('deny-cam', (room, t) => { t.hasCam = false; closeProducers(t, 'video'); });
  peerFlag('grant-voice', (room, t) => { t.isMuted = false; });
  // ── guest requests (viewer to host) ──
  const guestRequest = (name, kind) => onAck(name, () => {
    const room = currentRoom();
    const host = [...room.peers.values()].find((p) => p.isHost) || sigFail('the host is not in the room');
    host.socket.emit(kind, { peerId: peer.id, username: peer.username });
    event(kind, peerLabel(peer));
    return { ok: true };
  });
  guestRequest('request-cam', 'cam-request');
  guestRequest('request-voice', 'voice-request');

  onAck('ban-user', ({ username }) => {
    const room = hostRoom();
    if (!isStr(username) || !username.trim()) sigFail('username required');
    const name = username.trim().toLowerCase();
    if (name === room.owner.toLowerCase()) sigFail('cannot ban the host');
    room.banned.add(name);
    const hits = [...room.peers.values()].filter((p) => p.username.toLowerCase() === name);
    event('ban', `room=${room.id}`, `user=${enc(name)}`);
    hits.forEach((p) => removePeer(room, p, 'banned', peer.username));
    return { ok: true, username: name, kicked: hits.length };
  });

  onAck('set-guest-mode', ({ enabled }) => {
    const room = hostRoom();
    if (typeof enabled !== 'boolean') sigFail('enabled must be true or false');
    room.guestMode = enabled;
    event('guest-mode', `room=${room.id}`, `enabled=${enabled}`);
    return { ok: true, enabled };
  });

  onAck('add-badword', ({ word }) => {
    const room = hostRoom(), w = isStr(word) ? word.trim().toLowerCase() : '';
    if (!w || w.length > 50 || /\s/.test(w)) sigFail('word must be one word of 1-50 characters');
    room.badwords.add(w);
    event('badword-add', `room=${room.id}`, `word=${enc(w)}`);
    return { ok: true, badwords: [...room.badwords] };
  });
  onAck('remove-badword', ({ word }) => {
    const room = hostRoom(), w = isStr(word) ? word.trim().toLowerCase() : '';
    if (!room.badwords.delete(w)) sigFail('word not in list');
    event('badword-remove', `room=${room.id}`, `word=${enc(w)}`);
    return { ok: true, badwords: [...room.badwords] };
  });

  onAck('get-ads-config', () => ({ ok: true, slots: hostRoom().ads }));
  onAck('update-ad', ({ slotId, config }) => {
    const room = hostRoom();
    if (!isStr(slotId) || !room.ads[slotId]) sigFail('unknown ad slot');
    if (!config || typeof config !== 'object' || Array.isArray(config)) sigFail('config must be an object');
    room.ads[slotId] = { ...room.ads[slotId], ...config };
    event('ad-update', `room=${room.id}`, `slot=${slotId}`);
    return { ok: true, slotId, config: room.ads[slotId] };
  });

  onAck('ban-subnet', ({ subnet }) => {
    const room = hostRoom(), s = parseSubnet(subnet) || sigFail('subnet must look like 10.0.0.0/8');
    room.subnets.add(s.text);
    const hits = [...room.peers.values()].filter((p) => !p.isHost && inSubnet(p.ip, s.text));
    event('subnet-ban', `room=${room.id}`, `subnet=${s.text}`);
    hits.forEach((p) => removePeer(room, p, 'banned', peer.username));
    return { ok: true, subnet: s.text, kicked: hits.length };
  });
  onAck('unban-subnet', ({ subnet }) => {
    const room = hostRoom(), s = parseSubnet(subnet) || sigFail('subnet must look like 10.0.0.0/8');
    if (!room.subnets.delete(s.text)) sigFail('subnet is not banned');
    event('subnet-unban', `room=${room.id}`, `subnet=${s.text}`);
    return { ok: true, subnet: s.text };
  });

  onAck('get-security-status', () => {
    const room = hostRoom();
    return { ok: true, guestMode: room.guestMode, bannedUsers: [...room.banned],
      bannedSubnets: [...room.subnets], badwords: [...room.badwords] };
  });
  onAck('get-invite-code', () => {
    const room = hostRoom();
    return { ok: true, code: room.inviteCode,
      url: `https://app.streamhub.example/watch?room=${encodeURIComponent(room.id)}&invite=${room.inviteCode}` };
  });

  onAck('start-restream', (t) => {
    const room = hostRoom();
    if (!isStr(t.url) || !/^rtmps?:\/\/\S+$/.test(t.url)) sigFail('url must be an rtmp:// or rtmps:// address');
    if (room.restreams.some((r) => r.url === t.url)) sigFail('already restreaming to this url');
    const r = { id: randHex(4), platform: isStr(t.platform) ? t.platform : 'custom', url: t.url, startedAt: nowIso() };
    room.restreams.push(r);
    event('restream-start', `room=${room.id}`, `url=${enc(r.url)}`);
    return { ok: true, restream: r, restreams: room.restreams };
  });
  onAck('stop-restream', (t) => {
    const room = hostRoom();
    const i = room.restreams.findIndex((r) => (t.id && r.id === t.id) || (t.url && r.url === t.url));
    if (i < 0) sigFail('restream not found');
    const [r] = room.restreams.splice(i, 1);
    event('restream-stop', `room=${room.id}`, `url=${enc(r.url)}`);
    return { ok: true, restreams: room.restreams };
  });

  // ── without acknowledgement ──
  on('chat-message', ({ message, roomId }) => {
    const room = currentRoom();
    if (roomId != null && roomId !== room.id) return;
    const text = isStr(message) ? message.trim().slice(0, 500) : '';
    if (!text) return;
    const masked = maskBadwords(text, room.badwords);
    sig.to(room.id).emit('chat-message', { username: peer.username, displayName: peer.displayName, message: masked });
    event('chat', `room=${room.id}`, `user=${enc(peer.username)}`, `text=${enc(masked)}`);
  });

  const endPoll = (room) => {
    clearTimeout(room.pollTimer);
    room.poll.active = false;
    sig.to(room.id).emit('poll-ended', { poll: room.poll });
    event('poll-end', `room=${room.id}`);
  };
  on('create-poll', ({ question, options, durationSeconds = 60 }) => {
    const room = hostRoom();
    if (!isStr(question) || !question.trim() || !Array.isArray(options)) return;
    const opts = options.filter((o) => isStr(o) && o.trim()).map((o) => ({ text: o.trim(), votes: 0 }));
    if (opts.length < 2 || opts.length > 6) return;
    const secs = Math.min(Math.max(Number(durationSeconds) || 60, 5), 3600);
    if (room.poll && room.poll.active) clearTimeout(room.pollTimer);
    room.poll = { question: question.trim(), options: opts, active: true, endsAt: Date.now() + secs * 1000 };
    room.pollTimer = setTimeout(() => endPoll(room), secs * 1000);
    sig.to(room.id).emit('poll-started', { poll: room.poll });
    event('poll-start', `room=${room.id}`, `question=${enc(room.poll.question)}`);
  });
  on('end-poll', () => {
    const room = hostRoom();
    if (room.poll && room.poll.active) endPoll(room);
  });
  on('set-goal', ({ text, targetAmount, currency = 'CREDITS' }) => {
    const room = hostRoom();
    if (!isStr(text) || !text.trim() || !isInt(targetAmount) || targetAmount <= 0 || !CURRENCIES.includes(currency)) return;
    room.goal = { text: text.trim(), targetAmount, currentAmount: 0, currency };
    sig.to(room.id).emit('goal-update', { goal: room.goal });
    event('goal-set', `room=${room.id}`, `target=${targetAmount}`, `currency=${currency}`);
  });
  on('clear-goal', () => {
    const room = hostRoom();
    room.goal = null;
    sig.to(room.id).emit('goal-update', {});
    event('goal-clear', `room=${room.id}`);
  });
  on('gift-thanks', ({ gifter }) => {
    const room = hostRoom();
    if (!isStr(gifter) || !gifter.trim()) return;
    sig.to(room.id).emit('gift-thanks', { gifter: gifter.trim() });
    event('gift-thanks', `room=${room.id}`, `gifter=${enc(gifter.trim())}`);
  });

  socket.on('disconnect', () => leaveRoom(peer, 'disconnect'));
});

// ── Seed data ────────────────────────────────────────────────────────────────
const shopItems = [
  ['rose', 'Rose', 'Eine Rose für den Stream', 'gift', 'FUNKEN', 10, '🌹', 'float'],
  ['herz', 'Herz', 'Zeig deine Liebe', 'gift', 'FUNKEN', 50, '❤️', 'pulse'],
  ['rakete', 'Rakete', 'Ab in den Orbit', 'gift', 'CREDITS', 100, '🚀', 'fly'],
  ['krone', 'Krone', 'Für Könige des Streams', 'gift', 'CREDITS', 500, '👑', 'shine'],
  ['anker-abzeichen', 'Anker-Abzeichen', 'Abzeichen neben deinem Namen', 'badge', 'RUNEN', 2, '⚓', null],
  ['neon-rahmen', 'Neon-Rahmen', 'Leuchtender Profilrahmen', 'cosmetic', 'RUNEN', 5, '🟪', null],
  ['drache', 'Drache', 'Legendäres Geschenk (ausverkauft)', 'gift', 'CREDITS', 5000, '🐉', 'fire'],
].map(([slug, name, description, category, currency, price, icon, animation_type], i) => ({
  id: i + 1, slug, name, description, category, currency, price, icon, animation_type, is_available: slug !== 'drache' }));

function seed() {
  const mk = (name, display, born, extra) => createUser({ username: name, password: name + '123',
    email: `${name}@example.test`, birthdate: born, display_name: display, created_at: agoIso(200 * DAY), ...extra });
  const alice = mk('alice', 'Alice', '1995-04-12', { is_admin: true, is_verified: true, verified_type: 'creator', streamer_rank: 'kapitaen', bio: 'Segeln und Streamen' });
  const bob = mk('bob', 'Bob der Baumeister', '1990-09-30', { streamer_rank: 'rudermann', parental: { status: 'approved', approved_at: agoIso(30 * DAY) } });
  const carol = mk('carol', 'Carol kocht', '1988-01-05', { is_verified: true, verified_type: 'partner', premiumUntil: new Date(Date.now() + 30 * DAY).toISOString() });
  const dave = mk('dave', 'Dave', '1999-07-21', {});
  const emma = mk('emma', 'Emma', '1993-11-02', {});
  const finn = mk('finn', 'Finn', '2001-03-17', {});
  const wallets = { alice: [5000, 500, 3], bob: [1200, 250, 1], carol: [800, 40, 0], dave: [300, 120, 0], emma: [2500, 60, 2], finn: [0, 10, 0] };
  for (const [name, [cr, fu, ru]] of Object.entries(wallets)) {
    const u = findUser(name);
    book(u, 'CREDITS', cr, 'seed', 'Startguthaben');
    book(u, 'FUNKEN', fu, 'seed', 'Startguthaben');
    book(u, 'RUNEN', ru, 'seed', 'Startguthaben');
  }
  [[alice, bob], [bob, alice], [alice, carol], [carol, alice], [dave, alice], [emma, alice], [alice, dave], [finn, bob]]
    .forEach(([a, b]) => a.following.add(b.username));
  alice.history.push(
    { id: nextId('stream'), started_at: agoIso(6 * DAY), ended_at: agoIso(6 * DAY - 2 * HOUR), duration_sec: 7200, peak_viewers: 42, total_likes: 130, gift_credits: 900 },
    { id: nextId('stream'), started_at: agoIso(3 * DAY), ended_at: agoIso(3 * DAY - HOUR), duration_sec: 3600, peak_viewers: 25, total_likes: 60, gift_credits: 250 },
    { id: nextId('stream'), started_at: agoIso(DAY), ended_at: agoIso(DAY - 1.5 * HOUR), duration_sec: 5400, peak_viewers: 57, total_likes: 210, gift_credits: 1400 });
  rooms.get('alice').likes = 400;
  rooms.get('alice').likers = new Set(['bob', 'carol', 'dave']);
  const live = [[bob, 'Battle-Abend: wer hält durch?', 'battle', '12', 34, 120], [carol, 'Pasta von Hand', 'cooking', '0', 58, 310],
    [dave, 'Bundesliga-Talk', 'sport', '0', 21, 75], [emma, 'Late Night Talk', 'fsk18', '18', 12, 40], [finn, 'Einfach quatschen', 'normal', '0', 5, 9]];
  live.forEach(([u, title, category, rating, viewers, likes], i) => {
    const room = startStream(u, title, category, rating);
    Object.assign(room, { baseViewers: viewers, likes, started_at: agoIso((i + 1) * 20 * 60e3) });
    Object.assign(room.current, { started_at: room.started_at, peak_viewers: viewers, total_likes: likes });
  });
  notify(alice, 'follow', 'Neuer Follower', 'Emma folgt dir jetzt', '/profile/emma');
  notify(alice, 'system', 'Willkommen', 'Schön, dass du da bist!');
  notify(alice, 'gift', 'Geschenk erhalten', 'Bob hat dir eine Krone geschenkt', '/wallet');
  alice.notifications[1].is_read = true;
  notify(bob, 'follow', 'Neuer Follower', 'Finn folgt dir jetzt', '/profile/finn');
  bob.payouts.push({ id: nextId('payout'), credits: 2000, eur_estimate: 20, method: 'paypal', status: 'paid', admin_note: 'Ausgezahlt', created_at: agoIso(20 * DAY) });

  const kochclub = createCommunity(carol, { name: 'Kochclub', description: 'Rezepte, Tipps und Streams rund ums Kochen', slogan: 'Heute schon gekocht?' }, ['allgemein', 'rezepte']);
  const sport = createCommunity(dave, { name: 'Sport Arena', description: 'Fußball, Laufen, alles mit Schweiß', slogan: 'Anpfiff!' }, ['allgemein', 'fussball', 'laufen']);
  const geheim = createCommunity(alice, { name: 'Kapitänsrunde', description: 'Private Runde der Crew', join_mode: 'invite', is_public: false, guest_chat: false }, ['intern', 'ankündigungen']);
  const join = (c, u, role = 'member') => c.members.set(u.id, { role, joined_at: agoIso(10 * DAY) });
  join(kochclub, alice); join(kochclub, bob); join(sport, alice); join(sport, finn); join(geheim, bob, 'moderator');
  const say = (c, idx, u, text, minsAgo) => addChannelMessage(channels.get(c.channelIds[idx]), u, text, 'text', null, agoIso(minsAgo * 60e3));
  say(kochclub, 0, carol, 'Willkommen im Kochclub!', 600);
  say(kochclub, 0, alice, 'Danke! Was kochen wir heute?', 590);
  say(kochclub, 1, carol, 'Pasta: 100 g Mehl, 1 Ei pro Person.', 300).reactions.set('👍', new Set(['alice', 'bob']));
  say(sport, 0, dave, 'Wer schaut heute das Spiel?', 240);
  say(sport, 1, finn, 'Ich! 2:1 für die Heimmannschaft.', 230);
  say(sport, 2, dave, 'Sonntag 10 km Lauf, wer ist dabei?', 100);
  say(geheim, 0, alice, 'Nur für die Crew.', 50);
  const dm = (from, to, content, minsAgo, read) => dms.push({ id: nextId('dm'), sender_id: from.id, recipient_id: to.id, content,
    created_at: agoIso(minsAgo * 60e3), read_at: read ? agoIso((minsAgo - 1) * 60e3) : null });
  dm(bob, alice, 'Hey Alice, kommst du heute in meinen Stream?', 120, true);
  dm(alice, bob, 'Klar, bin um acht da!', 118, true);
  dm(bob, alice, 'Super, bis später', 60, false);
  dm(carol, alice, 'Danke für den Raid gestern!', 30, false);
}
seed();

server.listen(PORT, '127.0.0.1', () => console.log(`LISTENING ${server.address().port}`));
