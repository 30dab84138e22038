[playlist]
NumberOfEntries=1
File1=http://radio.keys.example/live.mp3
Title1=Keys Radio
