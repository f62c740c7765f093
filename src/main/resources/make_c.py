#!/usr/bin/env python3
# Writes game3's data files into c/ (run by hand from src/main/resources): i, l, p, g0..g10, s, b0.
import struct, os
os.makedirs('c', exist_ok=True)
# strings by id (ids follow the code's uses; 59..80 are the 22 default player names)
S = {1: 'Up', 2: 'Back', 3: 'Enable %1?', 4: 'Select', 5: 'Back', 6: 'Change', 7: 'Exit', 8: 'Game',
     9: 'On', 10: 'Off', 11: 'Sound', 12: 'Names', 13: 'High scores', 14: 'Sound', 15: 'Volume',
     16: 'A quiz party game.', 17: 'Mode', 18: 'Loading', 20: '5 rounds', 21: '10 rounds', 22: '20 rounds',
     23: 'Survival', 56: 'Name', 57: 'OK', 81: 'Quiz', 82: 'Play', 83: 'Scores', 84: 'Trophies',
     85: 'Options', 86: 'Help', 87: 'About', 88: 'Reset', 89: 'Exit', 90: 'Pause', 91: 'Resume',
     92: 'Quit game', 93: 'Start', 94: 'Enter your name', 95: 'Enter the names', 96: 'Erase all data?',
     97: 'Yes', 98: 'No', 99: 'Continue', 100: 'New game', 101: 'One player,', 102: 'three lives',
     103: 'Two to four', 104: '\u0014%1. %2\u0015%3\n', 105: 'players', 106: 'Classic', 107: 'Delete',
     108: 'Players', 109: '2 players', 110: '3 players', 111: '4 players', 113: 'Standings',
     114: 'Right!', 115: 'Wrong!', 116: 'Round %1 done', 117: 'The answer', 118: 'Look at the picture',
     119: 'Your turn', 120: 'Round %1', 121: 'Standings', 122: 'Final', 123: 'Winner', 124: 'Time is up',
     112: 'Each player in turn gets a question with four answers.\n\nPress select to see the answers, '
          'move with up and down and press select to answer.\n\nA quick right answer gives more points.'
          '\n\nIn Survival mode one player has three lives; a wrong answer costs one.\n\nThe back key '
          'pauses the game.\n\nAfter every five rounds the standings are shown.\n\nThe best scores of '
          'each mode are kept in the high score table.\n\nTrophies are won for long runs of right answers '
          'and other feats.'}
for i in range(10):
    S[26 + i] = 'Trophy %d' % (i + 1); S[36 + i] = 'Locked'; S[46 + i] = 'Well done %d' % (i + 1)
for n in range(22):
    S[59 + n] = 'Player %d' % (n + 1)
# cards: question, right answer, three wrong ones; card 339 and up are picture questions
cards = {0: ('Capital of France?', 'Paris', 'Rome', 'Madrid', 'Berlin'),
         1: ('2 + 2 = ?', '4', '3', '5', '22'),
         2: ('Largest planet?', 'Jupiter', 'Mars', 'Venus', 'Earth'),
         3: ('Water freezes at?', '0 C', '10 C', '50 C', '100 C'),
         4: ('Colour of grass?', 'Green', 'Blue', 'Red', 'Pink'),
         339: ('What is shown?', 'A box', 'A dog', 'A car', 'A tree')}
for c, q in cards.items():
    for k in range(5):
        S[125 + 5 * c + k] = q[k]
NSTR = 2550
sec = [0, 125, 125, 125] + [125 + 50 * k for k in range(49)] + [NSTR]   # 54 bounds: sections 0..52
l = b''; off = []
for i in range(53):
    off.append(len(l))
    for sid in range(sec[i], sec[i + 1]):
        t = S.get(sid, '').encode('utf-8'); l += struct.pack('>H', len(t)) + t
open('c/l', 'wb').write(l)
# sprites: size (w, h, colour index) and transform copies
size = {k: (8, 8, 2) for k in range(185)}
size[0] = (6, 6, 2); size[1] = (100, 40, 3); size[6] = (4, 10, 2)
for k in range(7, 51): size[k] = (24, 24, 3)
for k in range(51, 95): size[k] = (48, 48, 3)
size[139] = (8, 20, 3); size[140] = (21, 20, 3)
for k in range(95, 98): size[k] = (8, 8, 2)
size[98] = (6, 6, 1)
for k in range(101, 117): size[k] = (6, 6, 2)
size[125] = (240, 320, 1); size[157] = (240, 320, 1); size[143] = (100, 50, 2)
for k in range(126, 138): size[k] = (24, 24, 2)
for k in range(158, 185): size[k] = (120, 90, 2)
copies = {99: [4, 5, 2], 100: [2, 1, 3], 144: [4], 149: [4], 151: [4]}
groups = [(0, 141), (141, 144), (144, 157), (157, 158)] + [(158 + 4 * j, min(185, 162 + 4 * j)) for j in range(7)]
frame = 0; base = []; gstart = []
for n, (a, b) in enumerate(groups):
    gstart.append(frame); g = b''
    for k in range(a, b):
        base.append(frame); w, h, c = size[k]
        g += struct.pack('>HHB', w, h, 0) + bytes([c]) * (w * h)
        cp = copies.get(k, [])
        g += bytes([len(cp)]) + bytes(cp)
        frame += 1 + len(cp)
    open('c/g%d' % n, 'wb').write(g)
gstart.append(frame); base.append(frame)
assert frame <= 194, frame
open('c/p', 'wb').write(bytes([1, 4]) + struct.pack('>HHH', 0x10A2, 0xFFFF, 0x8410))
# keys: keyCode + 50 (MicroEmulator: up -1, down -2, left -3, right -4, fire -5, soft1 -6, soft2 -7, '0'..'9' 48..57)
UP, DOWN, LEFT, RIGHT, FIRE, SOFT1 = 49, 48, 47, 46, 45, 44
sh = [0] * 495
sh[0:28] = [UP, 100, DOWN, 106, LEFT, 102, RIGHT, 104, FIRE, 103, SOFT1, UP, 100, DOWN, 106, FIRE, SOFT1, 103,
            0, 0, 0, 0, 0, 0, RIGHT, 104, LEFT, 102]
sh[28:82] = sec
sh[82:94] = gstart
sh[94:280] = base
sh[280] = 19; sh[281] = 0
for s in range(19): sh[282 + s] = s % 17
# pages: [type, title, n, items...] or [1, title, source, text]
pages = {0: [0, 81, 8, 1, 6, 22, 0, 2, 3, 7, 5], 1: [1, 86, 1, 112], 2: [0, 90, 5, 10, 0, 2, 7, 11],
         3: [1, 86, 1, 112], 4: [1, 87, 1, 16], 5: [0, 85, 2, 4, 8], 6: [5, 82, 2, 15, 16],
         7: [5, 17, 2, 21, 20], 8: [2, 13], 9: [2, 84], 10: [2, 81], 11: [5, 106, 3, 17, 18, 19],
         12: [5, 108, 3, 24, 25, 26], 13: [2, 0], 14: [1, 87, 1, 16]}
rec = []; poff = []
for p in range(15):
    same = [q for q in range(p) if pages[q] == pages[p]]
    if same:
        poff.append(poff[same[0]])
    else:
        poff.append(len(rec)); rec += pages[p]
assert len(rec) <= 67, len(rec)
sh[301:301 + len(rec)] = rec
sh[368:383] = poff
items = {0: (1, 5, 0, 85), 1: (3, 0, 0, 82), 2: (1, 3, 0, 86), 3: (1, 4, 0, 87), 4: (4, 0, 0, 14),
         5: (2, 0, 0, 89), 6: (3, 0, 0, 83), 7: (2, 1, 0, 88), 8: (5, 0, 0, 15), 9: (2, 1, 2, 11),
         10: (2, 0, 0, 91), 11: (3, 0, 0, 92), 12: (2, 0, 0, 5), 13: (2, 0, 0, 97), 14: (2, 0, 0, 98),
         15: (3, 0, 0, 99), 16: (3, 0, 0, 100), 17: (3, 0, 0, 20), 18: (3, 0, 0, 21), 19: (3, 0, 0, 22),
         20: (3, 0, 0, 23), 21: (3, 0, 0, 106), 22: (3, 0, 0, 84), 23: (2, 0, 2, 5), 24: (3, 0, 0, 109),
         25: (3, 0, 0, 110), 26: (3, 0, 0, 111), 27: (2, 0, 2, 5)}
for k, v in items.items(): sh[383 + 4 * k:387 + 4 * k] = v
ints = off + [0] * 19 + [1000] * 19 + [0] * 19
i = bytes(24) + b''.join(struct.pack('>h', v) for v in sh) + b''.join(struct.pack('>i', v) for v in ints)
open('c/i', 'wb').write(i)
open('c/s', 'wb').write(b'')
letters = b' 0.,?!1abc2def3ghi4jkl5mno6pqrs7tuv8wxyz9'
digs = [0, 2, 7, 11, 15, 19, 23, 27, 32, 36]
b0 = letters.ljust(51, b' ') + bytes(digs + [len(letters)]) + bytes([k % 27 for k in range(146)])
open('c/b0', 'wb').write(b0)
