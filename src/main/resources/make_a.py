#!/usr/bin/env python3
"""Writes the data files of package game into a/ (run by hand: python3 make_a.py).

i  = 24 header bytes (sound types at [4+j]), 499 shorts S, 111 ints I
l  = strings (writeUTF), section by section; S[28+k] is the first string of section k
p  = palettes; g<N> = frames of group N; s = sounds; b0 = multi-tap letters, digit offsets, picture ids
"""
import os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'a')
os.makedirs(OUT, exist_ok=True)
S = [0] * 499
I = [0] * 111
H = bytearray(24)

# keys, stored as keyCode + 50 (MicroEmulator: arrows -1..-4, fire -5, soft keys -6/-7, digits 48..57)
UP, DOWN, LEFT, RIGHT, FIRE, SOFT1 = 49, 48, 47, 46, 45, 44
D = lambda c: ord(c) + 50
S[0:28] = [UP, D('2'), DOWN, D('8'), LEFT, D('4'), RIGHT, D('6'), FIRE, D('5'), SOFT1,
           UP, D('2'), DOWN, D('8'), SOFT1, FIRE, D('5'), 0, 0, 0, 0, 0, 0,
           RIGHT, D('6'), LEFT, D('4')]

# strings: everything the menus and the game show is in section 0 (ids 0..116);
# sections 1..3 are empty; sections 4..53 hold the questions, 5 strings each
T = [''] * 117
def put(i, s): T[i] = s
for i, s in enumerate(['Yes', 'No', '%1?', 'Select', 'Back', 'Change', 'Exit', 'Resume', 'On', 'Off'], 1):
    put(i, s)
put(0, 'Answer the questions before the time runs out. Right answers give 1000 to 3000 points, '
       'the faster the more. Keys: 2/8 or up/down move, 5 or fire chooses, right soft key pauses.')
put(11, 'Volume'); put(12, 'Play'); put(13, 'Options'); put(14, 'Help'); put(15, 'About')
put(17, 'High scores'); put(18, 'Loading'); put(19, 'Reset data')
put(20, '5 rounds'); put(21, '10 rounds'); put(22, '20 rounds'); put(23, 'Survival')
put(24, 'Sound'); put(25, 'Enable sound')
trophies = [('Hat trick', 'Three right answers in a row.'), ('Quick', 'A bonus of 3000 points.'),
            ('Stayer', 'Reach round 10.'), ('Close call', 'Answer with less than 2 s left.'), ('High flyer', 'Score 30000 points.'),
            ('Marathon', 'Reach round 30.'), ('Busy', 'Answer 50 questions.'), ('Ten', '10 right answers.'),
            ('Thirty', '30 right answers.'), ('Fifty', '50 right answers.')]
for n, (t, x) in enumerate(trophies):
    put(26 + n, t); put(36 + n, 'Locked: ' + x.lower()); put(46 + n, x)
put(56, 'Enter name'); put(57, 'Pause'); put(58, '')
for n, s in enumerate(['Ann', 'Bob', 'Cat', 'Dan', 'Eve', 'Fay', 'Gus', 'Hal', 'Ivy', 'Jon', 'Kim', 'Lou', 'Max', 'Ned']):
    put(59 + n, s)
put(73, 'Quit game'); put(74, 'Skip'); put(75, 'Continue'); put(76, 'New game')
put(77, 'Quiz Party 1.0')
for i, s in zip([78, 79, 80, 81, 82, 83, 84], ['Quiz Party', 'Options', 'Paused', 'Help', 'About', 'Play', 'Game type']):
    put(i, s)
put(85, 'Start'); put(86, 'Player'); put(87, 'Players')
put(88, 'Delete high scores, trophies, names and the saved game?')
for i, s in zip([89, 90, 91, 92, 93, 94, 95], ['High scores', 'Trophies', 'Info', 'Rounds', 'Players', 'Names', 'Menu']):
    put(i, s)
put(96, '%1. %2  %3\n'); put(97, 'Party game'); put(98, 'Trophies'); put(99, 'Back'); put(100, '2 players')
put(101, 'One player, three'); put(102, 'hearts.'); put(103, 'Play rounds and'); put(104, 'collect points.')
put(105, 'Standings'); put(106, 'Right!'); put(107, 'Wrong!'); put(108, 'Round %1')
put(109, 'The answer'); put(110, 'Look at the picture!'); put(111, 'Get ready'); put(112, 'Round %1')
put(113, 'Game over'); put(114, '3 players'); put(115, '4 players'); put(116, 'Time up!')
put(16, 'About: a quiz for one to four players.')

Q = [''] * (2592 - 117)
questions = {
    0: ('Capital of France?', 'Paris', 'Rome', 'Madrid', 'Berlin'),
    1: ('2 + 2 = ?', '4', '3', '5', '22'),
    2: ('Largest planet?', 'Jupiter', 'Mars', 'Venus', 'Earth'),
    10: ('Colour of the sky?', 'Blue', 'Green', 'Red', 'Black'),
    11: ('Legs of a spider?', '8', '6', '4', '10'),
    20: ('Water freezes at?', '0 C', '10 C', '50 C', '100 C'),
    30: ('Days in a week?', '7', '5', '6', '8'),
    40: ('Opposite of hot?', 'Cold', 'Warm', 'Big', 'Fast'),
    394: ('What colour is the picture?', 'Green', 'Red', 'Blue', 'Yellow'),
}
for q, t in questions.items():
    Q[q * 5:q * 5 + 5] = t
strings = T + Q
S[28] = 0
S[29] = S[30] = S[31] = 117
for m in range(50):
    S[32 + m] = 117 + 50 * m
S[82] = 2592

l = bytearray()
for k in range(54):
    I[k] = len(l)
    for s in strings[S[28 + k]:S[29 + k]]:
        b = s.encode('utf-8')
        l += struct.pack('>H', len(b)) + b

# frames: size (w, h), palette colour index (0 = transparent), variant codes
sprites = {i: (16, 16, 0) for i in range(177)}
sprites[0] = (13, 13, 2)                                 # heart
for i in (2, 3, 4, 5): sprites[i] = (12, 12, 3)          # arrows
sprites[6] = (4, 14, 6)                                  # volume bar segment
for i in range(7, 63): sprites[i] = (40, 40, 4 + i % 6)  # avatars
sprites[64] = (48, 46, 11); sprites[63] = sprites[65] = (48, 46, 0)
sprites[66] = (32, 32, 12)                               # panel tile
for i in range(69, 77): sprites[i] = (6, 6, 0)           # border pieces
sprites[93] = (240, 320, 1)                              # background
for i in range(94, 106): sprites[i] = (32, 32, 5)        # trophies
for n, i in enumerate(range(109, 113)): sprites[i] = (200, 200, 6 + n)  # splash slides
sprites[114] = (32, 59, 11); sprites[115] = sprites[116] = (31, 59, 11)  # banner
for i in range(126, 135): sprites[i] = (240, 320, 13)   # game backgrounds
for i in range(135, 177): sprites[i] = (120, 90, 6)     # pictures
variants = {67: [2, 4, 5], 68: [1, 2, 3], 113: [4], 118: [4], 120: [4]}
shared = {86: 85, 88: 85, 90: 85, 92: 85, 106: 85}       # unused ids share a slot
groups = [[] for _ in range(23)]
for i in range(177):
    if i in shared: continue
    g = 1 if 109 <= i <= 112 else 3 + i - 126 if 126 <= i <= 134 else 12 + (i - 135) // 4 if i >= 135 else 0
    groups[g].append(i)
slot = 0
for g in range(23):
    S[83 + g] = slot
    data = bytearray()
    for i in groups[g]:
        w, h, c = sprites[i]
        S[107 + i] = slot
        v = variants.get(i, [])
        data += struct.pack('>HHB', w, h, 0) + bytes([c]) * (w * h) + bytes([len(v)] + v)
        slot += 1 + len(v)
    open(os.path.join(OUT, 'g%d' % g), 'wb').write(data)
S[106] = slot
assert slot <= 185, slot
for i, j in shared.items():
    S[107 + i] = S[107 + j]
rgb = [(0, 0, 0), (20, 30, 80), (220, 30, 30), (255, 255, 255), (100, 100, 100), (230, 180, 40), (40, 160, 60),
       (140, 60, 160), (230, 120, 30), (30, 150, 150), (120, 80, 40), (60, 60, 60), (40, 50, 110), (10, 40, 40)]
p = bytes([1, len(rgb)]) + b''.join(struct.pack('>H', (r >> 3) << 11 | (g >> 2) << 5 | b >> 3) for r, g, b in rgb[1:])
open(os.path.join(OUT, 'p'), 'wb').write(p)

# sounds: 19 entries, all type 0 (none): the sounds are only decoration
S[284], S[285] = 19, 0
for j in range(19):
    S[286 + j] = min(j, 16)
    I[54 + j] = 0
    I[73 + j] = 1000
    I[92 + j] = 0
open(os.path.join(OUT, 's'), 'wb').write(b'')

# menus: record = type, title, count, item ids; items = kind, arg, state, label
menus = {
    0: (0, 78, [1, 6, 22, 2, 3, 4, 5]),
    1: (0, 79, [8, 0, 7, 12]),
    2: (0, 80, [10, 2, 3, 11]),
    3: (1, 81, 1, 0),
    4: (1, 82, 1, 16),
    5: 4,
    6: (5, 83, [15, 16]),
    7: (5, 84, [21, 20]),
    8: (2, 89, []),
    9: (2, 90, []),
    10: 4,
    11: (5, 92, [17, 18, 19]),
    12: (5, 93, [24, 25, 26]),
    13: (2, 58, []),
    14: 4,
}
items = {0: (5, 0, 0, 11), 1: (3, 0, 0, 12), 2: (1, 1, 0, 13), 3: (1, 3, 0, 14), 4: (1, 4, 0, 15),
         5: (2, 1, 0, 7), 6: (3, 0, 0, 17), 7: (2, 1, 0, 19), 8: (4, 0, 0, 24), 9: (2, 1, 0, 25),
         10: (2, 0, 0, 8), 11: (3, 1, 0, 73), 12: (2, 0, 0, 5), 13: (2, 0, 0, 1), 14: (2, 0, 0, 2),
         15: (3, 0, 0, 75), 16: (3, 0, 0, 76), 17: (3, 0, 0, 20), 18: (3, 0, 0, 21), 19: (3, 0, 0, 22),
         20: (3, 0, 0, 23), 21: (3, 0, 0, 97), 22: (3, 0, 0, 98), 23: (2, 0, 2, 0), 24: (3, 0, 0, 100),
         25: (3, 0, 0, 114), 26: (3, 0, 0, 115), 27: (2, 0, 2, 0)}
rec = []
for m in range(15):
    S[372 + m] = len(rec)
    t = menus[m]
    if isinstance(t, int):  # unused menu ids share a record
        S[372 + m] = S[372 + t]
        continue
    rec += [t[0], t[1]] + ([len(t[2])] + t[2] if isinstance(t[2], list) else [t[2], t[3]])
assert len(rec) <= 67, len(rec)
S[305:305 + len(rec)] = rec
for n in range(28):
    S[387 + 4 * n:391 + 4 * n] = items[n]

open(os.path.join(OUT, 'i'), 'wb').write(bytes(H) + struct.pack('>499h', *S) + struct.pack('>111i', *I))
open(os.path.join(OUT, 'l'), 'wb').write(l)

# b0: multi-tap letters of the keys 0..9, their offsets, the picture of each question 394..494
keys = [' 0', '.-1', 'ABC2', 'DEF3', 'GHI4', 'JKL5', 'MNO6', 'PQRS7', 'TUV8', 'WXYZ9']
letters = ''.join(keys).ljust(51)
offs = [0]
for k in keys:
    offs.append(offs[-1] + len(k))
open(os.path.join(OUT, 'b0'), 'wb').write(letters.encode() + bytes(offs) + bytes(101))
