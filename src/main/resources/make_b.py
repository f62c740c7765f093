#!/usr/bin/env python3
"""Writes game2's placeholder data into b/: i, l, p, g0..g12, s, b0.
Run by hand from anywhere: python3 src/main/resources/make_b.py"""
import os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'b')
os.makedirs(OUT, exist_ok=True)
def save(name, data):
    open(os.path.join(OUT, name), 'wb').write(bytes(data))

def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b

# ---- strings (l): sections 0 all-purpose, 1 splash, 2 menu, 3 in game, 4..54 questions (10 each)
S = {1: 'Yes', 2: 'No', 3: '%1?', 4: 'Select', 5: 'Back', 6: 'Change', 7: 'Exit', 8: 'Resume', 9: 'On', 10: 'Off',
     11: 'Play', 12: 'Options', 13: 'Help', 14: 'About', 15: 'High scores', 16: 'Trophies', 17: 'Reset data',
     18: 'Loading', 19: 'Volume', 20: '5 rounds', 21: '10 rounds', 22: '20 rounds', 23: 'Survival',
     24: 'Sound', 25: 'Enable sound', 56: 'Enter name', 57: 'Menu', 74: 'Skip', 75: 'Quit game', 76: 'Continue',
     77: 'Version 1.0', 78: 'New game', 80: 'Classic', 81: '2 players', 82: '3 players', 83: '4 players',
     84: 'Quiz Party', 85: 'Start', 86: 'Your name', 87: 'Player names', 88: 'Delete high scores, trophies and names?',
     89: 'Paused', 91: 'Game mode', 92: 'Players', 93: 'Names',
     94: 'Answer each question before the time runs out. Up and down choose an answer, fire gives it. '
         'A quick answer scores more points.\n\nClassic: two to four players take turns for 5, 10 or 20 rounds. '
         'The standings are shown every five rounds.\n\nSurvival: one player with three lives; a wrong answer '
         'costs a life.\n\nSome questions show a picture first.\n\nTrophies are won for streaks, speed and '
         'long survival runs.\n\nNames: pick a name line, press fire and type with the number keys; '
         'left and right change the picture.\n\nThe right soft key pauses a game.',
     95: 'Quiz Party: a quiz for one to four players.', 96: '\u0014%1. %2\u0015%3\n', 99: 'Delete',
     100: 'Welcome', 101: 'One player,', 102: 'three lives.', 103: 'Up to four players,', 104: 'fixed rounds.',
     105: 'Final results', 106: 'Correct!', 107: 'Wrong!', 108: 'Results after round %1', 109: 'Correct answer',
     110: 'Look at the picture!', 111: 'Get ready!', 112: 'Round %1', 113: 'Game over', 116: "Time's up!"}
TROPHY = ['Hat trick', 'Speedster', 'Nine rounds', 'Close call', 'High scorer', 'Marathon', 'Quiz fan',
          'Ten right', 'Thirty right', 'Fifty right']
for k, t in enumerate(TROPHY):
    S[26 + k] = t
    S[36 + k] = 'Locked: ' + t
    S[46 + k] = 'You won: ' + t
for k, n in enumerate(['Anna', 'Ben', 'Carla', 'Dan', 'Eva', 'Finn', 'Gina', 'Hugo', 'Ida', 'Jack', 'Kim', 'Leo',
                       'Mia', 'Nico']):
    S[59 + k] = n
Q = {0: ['What is the capital of France?', 'Paris', 'Berlin', 'Rome', 'Madrid'],
     1: ['How many legs has a spider?', '8', '6', '10', '4'],
     2: ['Which planet is called the red planet?', 'Mars', 'Venus', 'Jupiter', 'Saturn'],
     3: ['What is 7 x 8?', '56', '54', '64', '48'],
     4: ['Which gas do plants take in?', 'Carbon dioxide', 'Oxygen', 'Nitrogen', 'Helium'],
     5: ['Who wrote Hamlet?', 'Shakespeare', 'Dickens', 'Goethe', 'Tolstoy'],
     6: ['Which is the largest ocean?', 'Pacific', 'Atlantic', 'Indian', 'Arctic'],
     7: ['How many days has a leap year?', '366', '365', '364', '360'],
     10: ['What colour is a clear sky?', 'Blue', 'Green', 'Red', 'Brown'],
     438: ['What does the picture show?', 'A square', 'A circle', 'A star', 'A line']}
for q, texts in Q.items():
    for k, t in enumerate(texts):
        S[117 + 5 * q + k] = t
bounds = [0, 100, 101, 105] + [min(117 + 50 * k, 2642) for k in range(52)]   # t[28..83]
l = b''
sec_off = []
for s in range(55):
    sec_off.append(len(l))
    for i in range(bounds[s], bounds[s + 1]):
        l += utf(S.get(i, ''))
save('l', l)

# ---- frames: id -> (w, h, colour, border-only, ops)
C = [0x0010, 0x630C, 0xFFFF, 0xF800, 0x07E0, 0xFFE0, 0x041F, 0x39E7, 0xFC00, 0x801F, 0x0410, 0x8410, 0x2104, 0x4208]
F = {0: (24, 24, 3), 1: (120, 60, 6), 2: (16, 10, 2), 3: (12, 16, 2), 4: (12, 16, 2), 5: (16, 10, 2), 6: (4, 14, 4),
     63: (58, 63, 1, 1), 64: (50, 57, 7), 65: (58, 63, 5, 1), 66: (32, 32, 12), 67: (6, 6, 1, 0, [4, 5, 2]),
     68: (31, 6, 1, 0, [1, 2, 3]), 85: (20, 12, 5), 87: (20, 12, 3), 89: (20, 12, 4), 91: (20, 12, 2),
     93: (240, 320, 0), 104: (48, 48, 7), 105: (64, 64, 1), 107: (16, 30, 11), 108: (21, 30, 11),
     113: (10, 10, 5, 0, [4]), 114: (32, 59, 1), 115: (31, 59, 1), 116: (31, 59, 1), 117: (4, 8, 4),
     118: (2, 8, 4, 0, [4]), 119: (21, 14, 7), 120: (4, 14, 1, 0, [4]),
     126: (240, 320, 12), 127: (240, 320, 13), 128: (240, 320, 10), 129: (240, 320, 9)}
for k in range(14):
    F[7 + k] = F[21 + k] = (50, 57, 2 + k % 12)
    F[35 + k] = (48, 48, 2 + k % 12)
    F[49 + k] = (48, 48, 7)
for k in range(8):          # item frames: 69..76 selected (yellow), 77..84 plain (grey)
    for base, col in ((69, 5), (77, 1)):
        F[base + k] = ((6, 3) if k in (0, 5) else (3, 6) if k in (3, 4) else (6, 6)) + (col,)
for k in range(10):
    F[94 + k] = (48, 48, 5)
for k in range(4):
    F[109 + k] = (200, 120, 6 + k)
for k in range(5):
    F[121 + k] = (24, 24, 3)
for k in range(22):
    F[130 + k] = (120, 100, 2 + k % 12)
SHARE = {86: 85, 88: 87, 90: 89, 92: 91, 106: 105}
GROUPS = [[0, 1, 2, 3, 4, 5, 6] + list(range(35, 63)) + list(range(66, 86)) + [87, 89, 91, 93] + list(range(94, 106))
          + [107, 108], [109, 110, 111, 112],
          list(range(7, 35)) + [63, 64, 65] + list(range(113, 126)), [126], [127], [128], [129]] + \
         [list(range(130 + 4 * g, min(134 + 4 * g, 152))) for g in range(6)]
slot_of, group_start, slot = {}, [], 0
for g, ids in enumerate(GROUPS):
    group_start.append(slot)
    data = b''
    for fid in ids:
        w, h, col, border, ops = F[fid] + (0, [])[len(F[fid]) - 3:]
        slot_of[fid] = slot
        px = bytearray([1] * (w * h))
        if border:
            for y in range(2, h - 2):
                px[y * w + 2:y * w + w - 2] = bytes(w - 4)
        data += struct.pack('>HHB', w, h, col) + px + struct.pack('b', len(ops)) + bytes(ops)
        slot += 1 + len(ops)
    save('g%d' % g, data)
group_start.append(slot)
assert slot <= 160
for fid, other in SHARE.items():
    slot_of[fid] = slot_of[other]
p = bytes([len(C)]) + b''.join(bytes([2]) + struct.pack('>H', c) for c in C)
save('p', p)

# ---- menus: records at t[271..337], menu offsets t[338..352], items t[353..464]
ITEMS = {1: (3, 0, 11), 2: (1, 1, 12), 3: (1, 4, 13), 4: (1, 3, 14), 5: (2, 1, 7), 6: (3, 0, 15), 7: (2, 1, 17),
         8: (5, 0, 19), 9: (2, 1, 25), 10: (2, 0, 8), 11: (3, 1, 75), 12: (2, 0, 5), 13: (2, 0, 1), 14: (2, 0, 2),
         15: (3, 0, 76), 16: (3, 0, 78), 17: (3, 0, 20), 18: (3, 0, 21), 19: (3, 0, 22), 20: (3, 0, 23),
         21: (3, 0, 80), 22: (3, 0, 16), 23: (4, 0, 24), 24: (3, 0, 81), 25: (3, 0, 82), 26: (3, 0, 83)}
MENUS = {0: [0, 84, 7, 1, 6, 22, 2, 3, 4, 5], 1: [0, 12, 3, 23, 8, 7], 2: [0, 89, 3, 10, 2, 11],
         3: [1, 14, 1, 95], 4: [1, 13, 1, 94], 6: [5, 11, 2, 15, 16], 7: [5, 91, 2, 21, 20], 8: [2, 15, 0],
         9: [2, 16, 0], 11: [5, 80, 3, 17, 18, 19], 12: [5, 92, 3, 24, 25, 26], 13: [2, 0, 0]}
records, menu_off = [], [0] * 15
for m, rec in MENUS.items():
    menu_off[m] = len(records)
    records += rec
for m in (5, 10, 14):
    menu_off[m] = menu_off[4]
assert len(records) <= 67
records += [0] * (67 - len(records))
items = []
for i in range(28):
    kind, arg, label = ITEMS.get(i, (0, 0, 0))
    items += [kind, arg, 0, label]

# ---- i: 24 header bytes (byte 4+s = sound type, all 0 = no sound), 465 shorts, 112 ints
LIST_UP, LIST_DOWN = [49, 100], [48, 106]      # keyCode + 50: UP -1, '2'; DOWN -2, '8'
t = (LIST_UP + LIST_DOWN + [47, 102] + [46, 104] + [45, 103, 44]    # 0 up, 2 down, 4 left, 6 right, 8 fire
     + LIST_UP + LIST_DOWN + [44, 45, 103] + [0] * 6 + [46, 104] + [47, 102]  # 11 list, 15 select, 24/26 slider
     + bounds + group_start + [slot_of[f] for f in range(152)]
     + [19, 0] + [min(s, 16) for s in range(19)] + records + menu_off + items)
assert len(t) == 465, len(t)
# sounds: 1 select, 2 move, 3 volume test are short silent WAV clips (type 3); all others type 0 (none)
pcm = bytes([128] * 800)
wav = b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) \
    + b'data' + struct.pack('<I', len(pcm)) + pcm
WAVS = (1, 2, 3)
header = bytearray(24)
for snd in WAVS:
    header[4 + snd] = 3
DUR = {4: 5000, 5: 5000, 8: 3000, 10: 3000, 17: 4000, 18: 5000}
n = sec_off + [0] * 19 + [DUR.get(s, 300) for s in range(19)] + [len(wav) if s in WAVS else 0 for s in range(19)]
assert len(n) == 112
save('i', bytes(header) + struct.pack('>465h', *t) + struct.pack('>112i', *n))
save('s', wav * len(WAVS))

# ---- b0: multi-tap letters for keys 0..9, their offsets (+ end), picture id of questions 438..504
keys = [' 0', ".,?!'-&()@/:;_1", 'abc2', 'def3', 'ghi4', 'jkl5', 'mno6', 'pqrs7', 'tuv8', 'wxyz9']
letters = ''.join(keys)
assert len(letters) == 51
offs = [sum(len(k) for k in keys[:d]) for d in range(11)]
save('b0', letters.encode() + bytes(offs) + bytes(q % 22 for q in range(67)))
