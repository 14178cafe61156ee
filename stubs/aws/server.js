#!/usr/bin/env node
// Stand-ins for the AWS services of the app, for the tests and the start: DynamoDB is handed on
// to dynalite (in memory) and S3 to s3rver (files in a temp dir), both on 127.0.0.1.
// The tables are those of com.obrilio.data.*DO, read off their @DynamoDBTable, @DynamoDBHashKey and
// @DynamoDBRangeKey annotations; the buckets are those the code names.
// When ready it prints one line: AWS-LOCAL READY dynamodb=http://127.0.0.1:PORT s3=http://127.0.0.1:PORT
// Option: --exit-on-stdin-close: stop when stdin reaches EOF (the JUnit helper uses it).
'use strict';

const http = require('http');
const { Transform } = require('stream');
const fs = require('fs');
const os = require('os');
const path = require('path');
const dynalite = require('dynalite');
const S3rver = require('s3rver');
const { DUMMY_ACCOUNT } = require('s3rver/lib/models/account');

const HOST = '127.0.0.1';
const argv = process.argv.slice(2);
const DATA_DIR = path.join(__dirname, '..', '..', 'src', 'main', 'java', 'com', 'obrilio', 'data');
const BUCKETS = ['obrilio-userfiles-mobilehub-1672780627', 'obrilio-deployments-mobilehub-1672780627', 'obrilio-app'];

// One table per class annotated with @DynamoDBTable; key attributes are strings in every class.
function readTables() {
  const tables = [];
  for (const file of fs.readdirSync(DATA_DIR).filter((f) => /DO\.java$/.test(f))) {
    const src = fs.readFileSync(path.join(DATA_DIR, file), 'utf8');
    const table = /@DynamoDBTable\s*\(\s*tableName\s*=\s*"([^"]+)"/.exec(src);
    const hash = /@DynamoDBHashKey\s*\(\s*attributeName\s*=\s*"([^"]+)"/.exec(src);
    if (!table || !hash) continue;
    const range = /@DynamoDBRangeKey\s*\(\s*attributeName\s*=\s*"([^"]+)"/.exec(src);
    const keys = [[hash[1], 'HASH']].concat(range ? [[range[1], 'RANGE']] : []);
    tables.push({
      TableName: table[1],
      AttributeDefinitions: keys.map(([name]) => ({ AttributeName: name, AttributeType: 'S' })),
      KeySchema: keys.map(([name, type]) => ({ AttributeName: name, KeyType: type })),
      ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 },
    });
  }
  return tables;
}

// s3rver only accepts known access keys; the Cognito stand-in hands out S3RVER/S3RVER.
DUMMY_ACCOUNT.createKeyPair('S3RVER', 'S3RVER');

// The SDK sends PutObject bodies "aws-chunked" (<hex-size>;chunk-signature=..\r\n<data>\r\n ...),
// which s3rver would store as they are: this strips the framing.
function awsChunkedDecoder() {
  let buf = Buffer.alloc(0);
  let need = -1;
  let done = false;
  return new Transform({
    transform(chunk, enc, cb) {
      buf = Buffer.concat([buf, chunk]);
      try {
        for (;;) {
          if (done) { buf = Buffer.alloc(0); break; }
          if (need < 0) {
            const eol = buf.indexOf('\r\n');
            if (eol < 0) break;
            const size = parseInt(buf.slice(0, eol).toString('latin1').split(';')[0], 16);
            if (Number.isNaN(size)) throw new Error('bad aws-chunked header');
            buf = buf.slice(eol + 2);
            if (size === 0) { done = true; continue; }
            need = size;
          } else {
            if (buf.length < need + 2) break;
            this.push(buf.slice(0, need));
            buf = buf.slice(need + 2);
            need = -1;
          }
        }
        cb();
      } catch (e) { cb(e); }
    },
  });
}

function decodeAwsChunked(ctx, next) {
  const sha = ctx.get('x-amz-content-sha256');
  if (sha && sha.startsWith('STREAMING-')) {
    const h = ctx.request.header;
    if (h['x-amz-decoded-content-length'] !== undefined) h['content-length'] = h['x-amz-decoded-content-length'];
    if (h['content-encoding']) {
      const rest = h['content-encoding'].split(',').map((x) => x.trim()).filter((x) => x && x !== 'aws-chunked');
      if (rest.length) h['content-encoding'] = rest.join(','); else delete h['content-encoding'];
    }
    const raw = ctx.req;
    const decoded = raw.pipe(awsChunkedDecoder());
    raw.on('error', (e) => decoded.destroy(e));
    ctx.req = decoded;
  }
  return next();
}

// A DynamoDB call to dynalite, which checks only the form of the Authorization header.
function ddb(port, op, body) {
  const data = JSON.stringify(body);
  return new Promise((resolve, reject) => {
    const req = http.request({
      host: HOST, port, method: 'POST', path: '/',
      headers: {
        'Content-Type': 'application/x-amz-json-1.0',
        'X-Amz-Target': 'DynamoDB_20120810.' + op,
        'X-Amz-Date': new Date().toISOString().replace(/[-:]|\.\d+/g, ''),
        Authorization: 'AWS4-HMAC-SHA256 Credential=S3RVER/20200101/us-east-1/dynamodb/aws4_request, '
          + 'SignedHeaders=host;x-amz-date;x-amz-target, Signature=00',
        'Content-Length': Buffer.byteLength(data),
      },
    }, (res) => {
      let s = '';
      res.setEncoding('utf8');
      res.on('data', (c) => { s += c; });
      res.on('end', () => (res.statusCode === 200 ? resolve(s ? JSON.parse(s) : {}) : reject(new Error(op + ' ' + s))));
    });
    req.on('error', reject);
    req.end(data);
  });
}

async function main() {
  const tables = readTables();
  const s3dir = fs.mkdtempSync(path.join(os.tmpdir(), 'obrilio-s3-'));
  const dyn = dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 });
  await new Promise((resolve, reject) => {
    dyn.once('error', reject);
    dyn.listen(0, HOST, resolve);
  });
  const dynPort = dyn.address().port;
  for (const t of tables) await ddb(dynPort, 'CreateTable', t);

  const s3 = new S3rver({
    address: HOST, port: 0, silent: true, directory: s3dir, resetOnClose: true,
    configureBuckets: BUCKETS.map((name) => ({ name })),
  });
  s3.middleware.unshift(decodeAwsChunked);
  const s3addr = await s3.run();

  let stopping = false;
  const stop = () => {
    if (stopping) return;
    stopping = true;
    setTimeout(() => process.exit(0), 2000).unref();
    Promise.allSettled([new Promise((r) => dyn.close(r)), s3.close().catch(() => {})]).finally(() => {
      fs.rmSync(s3dir, { recursive: true, force: true });
      process.exit(0);
    });
  };
  process.on('SIGTERM', stop);
  process.on('SIGINT', stop);
  if (argv.includes('--exit-on-stdin-close')) {
    process.stdin.on('end', stop);
    process.stdin.on('error', stop);
    process.stdin.resume();
  }
  console.log(`AWS-LOCAL READY dynamodb=http://${HOST}:${dynPort} s3=http://${HOST}:${s3addr.port}`
    + ` tables=${tables.map((t) => t.TableName).join(',')} buckets=${BUCKETS.join(',')}`);
}

main().catch((e) => {
  console.error('AWS-LOCAL FAILED', e && e.stack || e);
  process.exit(1);
});
