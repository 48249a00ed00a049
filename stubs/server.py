#!/usr/bin/env python3
"""Stand-in for the web services the app calls (their hosts can't be had), on 127.0.0.1:80 and,
with its own self-signed key, :443. It does their work with what the app sends:

  register.pl?id=&screen=     a screen name per device id: 200; 401 if another device holds it; 400 if empty
  score.pl?id=&screen=&...    keeps the live match as last reported, under screen (else id)
  getMatches.pl?gameType=     the live (unfinished) matches of that game type, as XML
  cgi-bin/getBarcodeData.pl?data=   the tournament match that a scanned code names (tournament.json)
  cgi-bin/resultHandler.pl    POST stores a JSON match result; GET lists the stored ones
  matches/<name>.json         the realtime database node of a live match, as JSON

Usage: server.py WORKDIR (WORKDIR holds cert.pem and key.pem).
"""
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
FIELDS = ('tournamentId', 'eventId', 'division', 'player1', 'player2', 'partner1', 'partner2',
          'isDoubles', 'matchCode', 'refereeCode', 'courtName', 'sportId', 'bestOf', 'winPoints',
          'tiePoints')
lock = threading.Lock()
screens = {}   # device id -> screen name
live = {}      # screen name (or device id) -> last reported parameters
results = []   # posted match results


def xml(tag, items, fields):
    rows = ''.join('<%s>%s</%s>' % (tag, ''.join('<%s>%s</%s>' % (f, escape(str(item.get(f, ''))), f)
                                                   for f in fields), tag) for item in items)
    return '<?xml version="1.0" encoding="UTF-8"?><matches>%s</matches>' % rows


def node(state):
    """The realtime database node: seen from the serving side (oneServing)."""
    one = state.get('oneServing', 'true') == 'true'
    server, receiver = ('1', '2') if one else ('2', '1')
    number = lambda key: int(state.get(key, '0') or 0)
    return {'serverName': state.get('p%sName' % server, ''), 'receiverName': state.get('p%sName' % receiver, ''),
            'serverScore': number('p%sScore' % server), 'receiverScore': number('p%sScore' % receiver),
            'serverTimeouts': number('p%sTimeouts' % server), 'receiverTimeouts': number('p%sTimeouts' % receiver),
            'serverWins': number('p%sWins' % server), 'receiverWins': number('p%sWins' % receiver),
            'division': state.get('division', ''), 'court': state.get('court', '')}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, kind='text/plain'):
        data = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', kind + '; charset=UTF-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = url.path
        with lock:
            if path.endswith('/register.pl'):
                device, screen = query.get('id', ''), query.get('screen', '')
                if not screen:
                    return self.reply(400, 'no screen name')
                if any(s == screen and d != device for d, s in screens.items()):
                    return self.reply(401, 'in use')
                screens[device] = screen
                return self.reply(200, 'registered')
            if path.endswith('/score.pl'):
                key = query.get('screen') or query.get('id', '')
                state = live.setdefault(key, {})
                state['over'] = 'p1Scores' in query
                state.update(query)
                return self.reply(200, '<?xml version="1.0"?><ok/>', 'text/xml')
            if path.endswith('/getMatches.pl'):
                matches = [{'player1': s.get('p1Name', ''), 'player2': s.get('p2Name', ''), 'referee': key}
                           for key, s in sorted(live.items())
                           if not s['over'] and s.get('gameType') == query.get('gameType')]
                return self.reply(200, xml('match', matches, ('player1', 'player2', 'referee')), 'text/xml')
            if path.endswith('/getBarcodeData.pl'):
                with open(os.path.join(HERE, 'tournament.json'), encoding='utf-8') as f:
                    found = [m for m in json.load(f) if m['barcode'] == query.get('data')]
                if not found:
                    return self.reply(404, 'no such match')
                for m in found:
                    m['isDoubles'] = str(m['isDoubles']).lower()
                return self.reply(200, xml('match', found, FIELDS), 'text/xml')
            if path.endswith('/resultHandler.pl'):
                return self.reply(200, json.dumps(results), 'application/json')
            if path.startswith('/matches/') and path.endswith('.json'):
                state = live.get(path[len('/matches/'):-len('.json')])
                return self.reply(200, json.dumps(node(state) if state else None, sort_keys=True), 'application/json')
        self.reply(404, 'not found')

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if not urlsplit(self.path).path.endswith('/resultHandler.pl'):
            return self.reply(404, 'not found')
        try:
            result = json.loads(body)
        except ValueError:
            return self.reply(400, 'not JSON')
        with lock:
            results.append(result)
        self.reply(200, '{"status":"ok"}', 'application/json')

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.command, self.path))


def main():
    work = sys.argv[1]
    http = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    https = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(work, 'cert.pem'), os.path.join(work, 'key.pem'))
    https.socket = context.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    http.serve_forever()


if __name__ == '__main__':
    main()
